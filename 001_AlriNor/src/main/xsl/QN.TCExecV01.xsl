<?xml version="1.0" encoding="UTF-8"?>
<!-- View of a TCExec document (VQANavDoc); XSLlocaler makes QN.TCExecV01.xsl, _en.xsl and _de.xsl of it -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:import href="QN.DocCommonV01.xsl"/>
  <xsl:variable name="docType">#%lblDoc_TCExec%#</xsl:variable>
  <xsl:variable name="docNum" select="/*/@SeqNum"/>
</xsl:stylesheet>
