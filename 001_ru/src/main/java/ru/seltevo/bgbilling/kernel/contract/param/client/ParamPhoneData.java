/*
 * Holds one phone row for the phone editor and converts it to and from a JSON object with the keys
 * value and comment. Missing keys and null setter arguments are treated as empty strings.
 */
package ru.seltevo.bgbilling.kernel.contract.param.client;

import org.json.JSONObject;

/**
 * Телефон в редакторе телефонов: номер (value) и комментарий.
 */
public class ParamPhoneData
{
	private String phone = "";
	private String comment = "";

	public static ParamPhoneData from( JSONObject json )
	{
		ParamPhoneData data = new ParamPhoneData();
		data.phone = json.optString( "value", "" );
		data.comment = json.optString( "comment", "" );
		return data;
	}

	public JSONObject toJson()
	{
		return new JSONObject().put( "value", phone ).put( "comment", comment );
	}

	public String getPhone()
	{
		return phone;
	}

	public void setPhone( String phone )
	{
		// Only the phone is trimmed; the comment is kept exactly as entered.
		this.phone = phone != null ? phone.trim() : "";
	}

	public String getComment()
	{
		return comment;
	}

	public void setComment( String comment )
	{
		this.comment = comment != null ? comment : "";
	}

	@Override
	public String toString()
	{
		return phone;
	}
}
