<?xml version="1.0" encoding="UTF-8"?>
<!-- Результат смены пароля договора: сообщение об успехе или ошибка и форма для новой попытки. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8"/>
	<xsl:template match="/data">
		<html>
			<body>
				<xsl:if test="status = 'ok'"><p class="status">Пароль изменён</p></xsl:if>
				<xsl:if test="errorMessage"><p class="error"><xsl:value-of select="errorMessage"/></p></xsl:if>
				<form method="post" action="webexecuter">
					<input type="hidden" name="module" value="contract"/>
					<input type="hidden" name="action" value="Password"/>
					<input type="hidden" name="method" value="password"/>
					<p>Новый пароль: <input type="password" name="pswd1"/></p>
					<p>Ещё раз: <input type="password" name="pswd2"/></p>
					<p><input type="submit" value="Сменить пароль"/></p>
				</form>
			</body>
		</html>
	</xsl:template>
</xsl:stylesheet>
