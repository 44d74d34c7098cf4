<?xml version="1.0" encoding="UTF-8"?>
<!--
  What the document views (QN.*V01.xsl) share: one page with the title and number, the attributes,
  the text children, references and other entries, uploaded files, log and process-log entries,
  and the Script VQANavDoc injects. Stored values are HTML-encoded already (SFormatter.encodeHTML),
  so they are written with disable-output-escaping. XSLlocaler puts the labels of
  QNLabels.properties in. A view imports this file and sets $docType (and $docNum, $docTitle where they are not @Ticket, @Title).
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="ISO-8859-1"/>

  <xsl:variable name="docType" select="name(/*)"/>
  <xsl:variable name="docNum" select="/*/@Ticket"/>
  <xsl:variable name="docTitle" select="/*/@Title"/>

  <xsl:template match="/*">
    <html>
      <head>
        <title><xsl:value-of select="$docType"/><xsl:text> </xsl:text><xsl:value-of select="$docNum" disable-output-escaping="yes"/></title>
        <script type="text/javascript"><xsl:value-of select="Script" disable-output-escaping="yes"/></script>
      </head>
      <body>
        <h1><xsl:value-of select="$docType"/><xsl:text> </xsl:text><xsl:value-of select="$docNum" disable-output-escaping="yes"/>:
          <xsl:value-of select="$docTitle" disable-output-escaping="yes"/></h1>
        <h2>#%lblViewAttrs%#</h2>
        <table border="1">
          <xsl:for-each select="@*[string()]">
            <tr><th><xsl:value-of select="name()"/></th><td><xsl:value-of select="." disable-output-escaping="yes"/></td></tr>
          </xsl:for-each>
        </table>
        <xsl:for-each select="*[not(* | @*[name()!='UID'] | self::Script)][string(.)]">
          <h2><xsl:value-of select="name()"/></h2>
          <pre><xsl:value-of select="." disable-output-escaping="yes"/></pre>
        </xsl:for-each>
        <xsl:call-template name="sect">
          <xsl:with-param name="lbl">#%lblViewRefs%#</xsl:with-param>
          <xsl:with-param name="nodes" select="*[* | @*[name()!='UID']][not(self::FileUpload | self::LogEntry | self::ProcLog)]"/>
        </xsl:call-template>
        <xsl:call-template name="sect">
          <xsl:with-param name="lbl">#%lblViewFiles%#</xsl:with-param>
          <xsl:with-param name="nodes" select="FileUpload"/>
        </xsl:call-template>
        <xsl:call-template name="sect">
          <xsl:with-param name="lbl">#%lblViewLog%#</xsl:with-param>
          <xsl:with-param name="nodes" select="LogEntry"/>
        </xsl:call-template>
        <xsl:call-template name="sect">
          <xsl:with-param name="lbl">#%lblViewProcLog%#</xsl:with-param>
          <xsl:with-param name="nodes" select="ProcLog"/>
        </xsl:call-template>
      </body>
    </html>
  </xsl:template>

  <!-- a heading and the list of the entries, if there are any -->
  <xsl:template name="sect">
    <xsl:param name="lbl"/>
    <xsl:param name="nodes"/>
    <xsl:if test="$nodes">
      <h2><xsl:value-of select="$lbl"/></h2>
      <ul><xsl:apply-templates select="$nodes"/></ul>
    </xsl:if>
  </xsl:template>

  <!-- an entry: its name, attributes, a link to a referenced document, its text and its own entries -->
  <xsl:template match="*">
    <li>
      <b><xsl:value-of select="name()"/></b>
      <xsl:if test="@RefUID"><xsl:text> </xsl:text><a href="VQANavDoc?QNA=ViewDoc&amp;UID={@RefUID}">#%lblViewOpen%#</a></xsl:if>
      <xsl:if test="self::FileUpload"><xsl:text> </xsl:text><a href="Upload/{@UID}/{@TName}"><xsl:value-of select="@Name" disable-output-escaping="yes"/></a></xsl:if>
      <xsl:for-each select="@*[name()!='UID'][string()]">
        <xsl:text> </xsl:text><xsl:value-of select="name()"/>: <xsl:value-of select="." disable-output-escaping="yes"/>;</xsl:for-each>
      <xsl:if test="text()"><pre><xsl:value-of select="text()" disable-output-escaping="yes"/></pre></xsl:if>
      <xsl:if test="*"><ul><xsl:apply-templates select="*"/></ul></xsl:if>
    </li>
  </xsl:template>
</xsl:stylesheet>
