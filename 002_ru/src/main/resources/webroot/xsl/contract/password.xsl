<?xml version="1.0" encoding="UTF-8"?>
<!-- Вкладка "Пароль" личного кабинета: смена пароля договора и журнал смен. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8"/>
	<xsl:template match="/data">
		<html>
			<head><title><xsl:value-of select="pageTitle"/></title></head>
			<body>
				<h2><xsl:value-of select="pageTitle"/></h2>
				<form method="post" action="webexecuter">
					<input type="hidden" name="module" value="contract"/>
					<input type="hidden" name="action" value="Password"/>
					<input type="hidden" name="method" value="password"/>
					<p>Новый пароль: <input type="password" name="pswd1"/></p>
					<p>Ещё раз: <input type="password" name="pswd2"/></p>
					<p><input type="submit" value="Сменить пароль"/></p>
				</form>
				<p><a href="webexecuter?module=contract&amp;action=Password&amp;method=log">Журнал смены пароля</a></p>
			</body>
		</html>
	</xsl:template>
</xsl:stylesheet>
