#!/bin/bash
# Generates the views xsl/<NAME>.xsl, <NAME>_en.xsl and <NAME>_de.xsl from each template <NAME>.xsl here
# with XSLlocaler, all three with the labels of QNLabels.properties (the build runs it, see the pom).
# usage: genxsl.sh <java> <classes dir with XSLlocaler and QNLabels.properties> <target dir>
set -e
mkdir -p "$3"
for src in "$(dirname "$0")"/*.xsl; do
  for sfx in "" _en _de; do
    out=$("$1" -cp "$2" XSLlocaler "$src" "$3/$(basename "$src" .xsl)$sfx.xsl" "$2/QNLabels.properties") || { echo "$out"; exit 1; }
  done
done
