<?xml version="1.0" encoding="UTF-8"?>
<!-- View of a ProbReport document (VQANavDoc); XSLlocaler makes QN.TechRepV01.xsl, _en.xsl and _de.xsl of it -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:import href="QN.DocCommonV01.xsl"/>
  <xsl:variable name="docType">#%lblDoc_ProbReport%#</xsl:variable>
</xsl:stylesheet>
