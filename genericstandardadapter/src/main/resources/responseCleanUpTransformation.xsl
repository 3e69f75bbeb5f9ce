<?xml version="1.0" encoding="UTF-8"?>
<!-- Default response clean-up (xslt.file): copies the message and drops elements without content or attributes. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:template match="@*|node()">
        <xsl:copy>
            <xsl:apply-templates select="@*|node()"/>
        </xsl:copy>
    </xsl:template>
    <xsl:template match="*[not(node()) and not(@*)]"/>
</xsl:stylesheet>
