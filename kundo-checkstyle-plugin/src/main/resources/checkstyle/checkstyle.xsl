<?xml version="1.0"?>
<!-- Turns the checkstyle plugin's XML report into an HTML table, one row per error -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:output method="html"/>
    <xsl:template match="/checkstyle">
        <html>
            <head><title>Checkstyle report</title></head>
            <body>
                <h1>Checkstyle report: <xsl:value-of select="count(file/error)"/> errors</h1>
                <table border="1">
                    <tr><th>File</th><th>Line</th><th>Message</th></tr>
                    <xsl:for-each select="file/error">
                        <tr>
                            <td><xsl:value-of select="../@name"/></td>
                            <td><xsl:value-of select="@line"/></td>
                            <td><xsl:value-of select="@message"/></td>
                        </tr>
                    </xsl:for-each>
                </table>
            </body>
        </html>
    </xsl:template>
</xsl:stylesheet>
