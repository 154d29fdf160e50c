<?xml version="1.0" encoding="UTF-8"?>
<!-- Журнал смены пароля договора: время и кто сменил (абонент или пользователь). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8"/>
	<xsl:key name="user" match="/data/userMap/item" use="@key"/>
	<xsl:template match="/data">
		<html>
			<body>
				<table class="log">
					<tr><th>Время</th><th>Кто</th></tr>
					<xsl:for-each select="logList/item">
						<tr>
							<td><xsl:value-of select="@datetime"/></td>
							<td><xsl:value-of select="key('user', @userId)/@name"/></td>
						</tr>
					</xsl:for-each>
				</table>
			</body>
		</html>
	</xsl:template>
</xsl:stylesheet>
