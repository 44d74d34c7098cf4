<?xml version="1.0" encoding="UTF-8"?>
<!-- View of a ShpDoc document (VQANavDoc); XSLlocaler makes QN.ShpDocV01.xsl, _en.xsl and _de.xsl of it -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:import href="QN.DocCommonV01.xsl"/>
  <xsl:variable name="docType">#%lblDoc_ShpDoc%#</xsl:variable>
  <xsl:variable name="docNum" select="/*/@ShipRel"/>
  <xsl:variable name="docTitle" select="/*/@Appl"/>
</xsl:stylesheet>
