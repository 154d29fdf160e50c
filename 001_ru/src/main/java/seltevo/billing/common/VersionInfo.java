/*
 * Reads one module's build metadata from files.dat and derives display strings from it.
 * getVersionInfo scans the file into a Properties object, which setProperties stores, and the
 * getters read from it; a missing object or key yields an empty string. getBuildNumber takes a
 * ten-digit stamp from the zipName property, getBuildTime reformats that stamp as a date and time,
 * and getVersionString joins version, build number and time, or returns "?" when any of them is
 * blank.
 */
package seltevo.billing.common;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.seltevo.common.Utils;

/**
 * Класс для хранения и отдачи наружу версии сборки модуля.
 *
 */
public class VersionInfo
{
	private Properties properties;

	public VersionInfo setProperties(Properties properties)
	{
		this.properties = properties;
		return this;
	}

	private String getProperty(String name)
	{
		return properties != null ? properties.getProperty(name, "") : "";
	}

	public String getModuleName()
	{
		return getProperty("name");
	}

	public String getVersion()
	{
		return getProperty("version");
	}

	public String getBuildNumber()
	{
		// "zipName": "module-2208261358.zip",
		String buildNumber = "";
		String zip = getProperty("zipName");
		// matches() must cover the whole name, so a name without exactly ten digits right before
		// ".zip" gives an empty build number.
		Pattern pattern = Pattern.compile(".*-([0-9]{10})\\.zip$");
		Matcher matcher = pattern.matcher(zip);
		if (matcher.matches())
		{
			buildNumber = matcher.group(1);
		}

		return buildNumber;
	}

	public String getBuildTime()
	{
		String buildTime = getBuildNumber();

		if (!buildTime.isEmpty())
		{
			// The ten digits are read as two each of year, month, day, hour and minute; an
			// impossible stamp such as month 13 throws here and is not caught.
			LocalDateTime localDateTime = LocalDateTime.parse(buildTime, DateTimeFormatter.ofPattern("yyMMddHHmm"));
			buildTime = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm").format(localDateTime);
		}

		return buildTime;
	}

	public String getVersionString()
	{
		String ver = getVersion();
		String build = getBuildNumber();
		String time = getBuildTime();

		return Utils.notBlankString(ver) && Utils.notBlankString(build) && Utils.notBlankString(time) ?
				String.format("%s-%s / %s", ver, build, time) :
				"?";
	}

	/**
	 * @return файл установленных компонентов (строки version:, set: и name: модулей): conf/files.dat,
	 * если он есть, иначе data/files.dat
	 */
	public static Path getFilesDatPath()
	{
		Path filesDatPath = Paths.get("conf", "files.dat");
		return Files.exists(filesDatPath) ? filesDatPath : Paths.get("data", "files.dat");
	}

	/**
	 * Метод для получения информации об установленной версии модуля
	 * @param module имя модуля
	 * @return версию установленного модуля
	 */
	public final static VersionInfo getVersionInfo(String module)
	{
		VersionInfo result = new VersionInfo();
		try
		{
			Properties properties = new Properties();
			Path filesDatPath = getFilesDatPath();
			if (Files.exists(filesDatPath))
			{
				// Drops the plugin package prefix so the name can match the file's name: entries.
				if (module.startsWith("ru.seltevo.bgbilling.plugins."))
					module = module.substring("ru.seltevo.bgbilling.plugins.".length());
				for (String line: Files.readString(filesDatPath).split("\n"))
				{
					if (line.startsWith("version:"))
						properties.put("version", line.substring(8));
					else if (line.startsWith("set:"))
						properties.put("set", line.substring(4));
					else if (line.startsWith("name:" + module + "\t"))
					{
						for (String param : line.split("\t"))
						{
							// Splits at the first colon only, so a value may itself contain
							// colons.
							int pos = param.indexOf(':');
							if (pos > -1)
								properties.put(param.substring(0, pos), param.substring(pos + 1));
						}
						// Scanning stops at the module's line, so version: or set: lines after it
						// are never read.
						break;
					}
				}
			}

			result.setProperties(properties);
		}
		catch (Exception e)
		{
			// On failure the properties are never set, so every getter returns an empty string.
			e.printStackTrace();
		}
		return result;
	}
}
