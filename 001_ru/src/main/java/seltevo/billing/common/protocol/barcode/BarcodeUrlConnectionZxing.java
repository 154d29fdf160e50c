package seltevo.billing.common.protocol.barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.oned.EAN8Writer;
import com.google.zxing.oned.ITFWriter;
import com.google.zxing.pdf417.PDF417Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class BarcodeUrlConnectionZxing
		extends URLConnection
{

	private InputStream inputStream;

	public BarcodeUrlConnectionZxing(URL url)
	{
		super(url);
	}

	@Override
	public void connect()
			throws IOException
	{
		String path = url.getPath();

		if(path.startsWith("/"))
			path = path.substring(1);

		String code = path;

		int width = -1;
		int height = -1;

		BitMatrix matrix = null;

		try
		{
			// Extract code type

			int pos = code.indexOf('/');

			if(pos == -1)
				throw new IOException("barcode: no barcode type in path \"" + path + "\"");

			String codeType = code.substring(0, pos);

			code = code.substring(pos + 1);

			// Extract width and height

			String sizes = null;

			pos = code.indexOf('/');

			if(pos != -1)
			{
				sizes = code.substring(0, pos);
				code = code.substring(pos + 1);
			}
			else
			{
				sizes = code;
				code = "";
			}

			try
			{
				String wh[] = sizes.split("x");

				width = Integer.valueOf(wh[0]);
				height = Integer.valueOf(wh[1]);
			}
			catch(NumberFormatException |
					ArrayIndexOutOfBoundsException ignore)
			{
				throw new IOException("barcode: no barcode size in path \"" + path + "\"");
			}

			// Если строка в коде пустая, пытаемся получить её из параметров.

			if(code.isEmpty())
			{
				if(url.getQuery() != null)
					code = url.getQuery();
				else if(url.getRef() != null)
					code = url.getRef();
			}

			code = urldecode(code);
			code = code.replace("<SOH>", "\u0001");

			if(codeType.equalsIgnoreCase("128a") || codeType.equalsIgnoreCase("128"))
			{
				// Code 128 barcode

				if(width == -1)
					width = 150;

				if(height == -1)
					height = 50;

				final Map<EncodeHintType,Object> hints = new HashMap<EncodeHintType, Object>();
				hints.put(EncodeHintType.MARGIN, 5);

				matrix = new Code128Writer().encode(code, BarcodeFormat.CODE_128, width, height, hints);

			}
			else if(codeType.equalsIgnoreCase("EAN-13") || codeType.equalsIgnoreCase("EAN13"))
			{
				code += String.valueOf(calcChecksumEAN13(code));
				if(width == -1)
					width = 150;

				if(height == -1)
					height = 50;

				final Map<EncodeHintType,Object> hints = new HashMap<EncodeHintType, Object>();
				hints.put(EncodeHintType.MARGIN, 2);

				matrix = new EAN13Writer().encode(code, BarcodeFormat.EAN_13, width, height, hints);
			}
			else if(codeType.equalsIgnoreCase("EAN-8") || codeType.equalsIgnoreCase("EAN8"))
			{
				code += String.valueOf(calcChecksumEAN8(code));
				if(width == -1)
					width = 100;

				if(height == -1)
					height = 50;

				final Map<EncodeHintType,Object> hints = new HashMap<EncodeHintType, Object>();
				hints.put(EncodeHintType.MARGIN, 2);

				matrix = new EAN8Writer().encode(code, BarcodeFormat.EAN_8, width, height, hints);
			}
			else if(codeType.equalsIgnoreCase("PDF417"))
			{
				if(width == -1)
					width = 150;

				if(height == -1)
					height = 50;

				final Map<EncodeHintType,Object> hints = new HashMap<EncodeHintType, Object>();
				hints.put(EncodeHintType.MARGIN, 2);
				hints.put(EncodeHintType.PDF417_COMPACT, false);
				hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");

				matrix = new PDF417Writer().encode(code, BarcodeFormat.PDF_417, width, height, hints);
			}
			else if(codeType.equalsIgnoreCase("QR") || codeType.equalsIgnoreCase("QRcode") || codeType.equalsIgnoreCase("QR-code"))
			{
				if(width == -1)
					width = 150;

				if(height == -1)
					height = 150;

				final Map<EncodeHintType,Object> hints = new HashMap<EncodeHintType, Object>();
				hints.put(EncodeHintType.MARGIN, 2);
				hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
				hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");

				matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, width, height, hints);
			}
			else if(codeType.equalsIgnoreCase("2of5i") || codeType.equalsIgnoreCase("2of5") || codeType.equalsIgnoreCase("ITF"))
			{
				if(width == -1)
					width = 150;

				if(height == -1)
					height = 50;

				final Map<EncodeHintType,Object> hints = new HashMap<EncodeHintType, Object>();
				hints.put(EncodeHintType.MARGIN, 2);

				matrix = new ITFWriter().encode(code, BarcodeFormat.ITF, width, height, hints);
			}
			else
			{
				throw new IOException("barcode: unknown type \"" + codeType + "\" in path \"" + path + "\"");
			}
		}
		catch(Exception ex)
		{
			// Вернем крестик в рамке в случае ошибки
			matrix = generateErrorMatrix();
		}


		try
		{
			// Encode the matrix as PNG
			ByteArrayOutputStream bos = new ByteArrayOutputStream(20000);
			MatrixToImageWriter.writeToStream(matrix, "png", bos);
			inputStream = new ByteArrayInputStream(bos.toByteArray());
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private BitMatrix generateErrorMatrix()
	{
		int wh = 50;
		BitMatrix output = new BitMatrix(wh, wh);

		// полосы по краям
		output.setRegion(0, 0, wh, 1);
		output.setRegion(0, wh - 1, wh, 1);
		output.setRegion(0, 0, 1, wh);
		output.setRegion(wh - 1, 0, 1, wh);

		for(int i = 0; i < wh; i++)
		{
			output.set(i, i);
			output.set(i, wh - 1 - i);
		}

		return output;
	}

	@Override
	public InputStream getInputStream()
			throws IOException
	{
		if(inputStream == null)
			connect();
		return inputStream;
	}

	@Override
	public String getContentType()
	{
		return "image/png";
	}


	// Methods for calculate checksum

	/**
	 * Calculates the EAN-13 checksum.
	 *
	 * @return the calculated checksum.
	 * @param first12digits String of the initial 12 digits of the EAN-13 number to calculate the check digit for (not including the check digit).
	 */
	private static int calcChecksumEAN13(final String first12digits)
	{
		char[] data = first12digits.toCharArray();
		if(data.length != 12)
			throw new IllegalArgumentException("FIXME");
		return calcChecksumUPC(data);
	}

	/**
	 * Calculates the EAN-8 checksum.
	 *
	 * @return the calculated checksum.
	 * @param first7digits String of the initial 7 digits of the EAN-8 number to calculate the check digit for (not including the check digit).
	 */
	private static int calcChecksumEAN8(final String first7digits)
	{
		char[] data = first7digits.toCharArray();
		if(data.length != 7)
			throw new IllegalArgumentException("FIXME");
		return calcChecksumUPC(data);
	}

	private static int calcChecksumUPC(final char data[])
	{
		for(int i = 0; i < data.length; i++)
		{
			if(data[i] < '0' || data[i] > '9')
				throw new IllegalArgumentException("FIXME");
		}
		int sum = 0;
		for(int i = data.length - 1; i >= 0; i--)
		{
			int digit = data[i] - '0';
			sum += ((data.length - i) % 2) == 1 ? (digit * 3) : digit;
		}

		int mod = (sum % 10);
		return mod == 0 ? 0 : (10 - mod);
	}


	/**
	 * Decode value from HTTP GET query string.
	 *
	 * @param value encoded string
	 * @return decoded string
	 */
	public static String urldecode(String value)
	{
		return URLDecoder.decode(value, StandardCharsets.UTF_8);
	}
}
