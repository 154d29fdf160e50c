package ru.seltevo.common.inet;

import java.util.Arrays;

/**
 * IP-сеть: адрес и длина маски в битах.
 */
public class IpNet
{
	private final byte[] address;
	private final int mask;

	/**
	 * @param address любой адрес сети (биты за маской не учитываются)
	 * @param mask длина маски в битах
	 */
	public IpNet( byte[] address, int mask )
	{
		// The array is copied, so later changes to the caller's array do not alter this net.
		this.address = address.clone();
		this.mask = mask;
	}

	/**
	 * @return последний адрес сети: биты адреса за маской установлены в 1
	 */
	public byte[] getBroadcast()
	{
		byte[] result = address.clone();
		for( int bit = Math.max( mask, 0 ); bit < result.length * 8; bit++ )
			result[bit / 8] |= (byte)(0x80 >>> (bit % 8));
		return result;
	}

	/**
	 * Длина маски наименьшей сети, содержащей диапазон: число старших бит, совпадающих у from и to.
	 * Для диапазона, образующего сеть (см. {@link #toRFCString(byte[], byte[])}), - маска этой сети.
	 */
	public static int getMask( byte[] from, byte[] to )
	{
		// to must be at least as long as from.
		int bits = from.length * 8;
		for( int bit = 0; bit < bits; bit++ )
		{
			if( bit( from, bit ) != bit( to, bit ) )
				return bit;
		}
		return bits;
	}

	/**
	 * Диапазон, образующий сеть (from - её первый адрес, to - последний), - "адрес/маска": "2001:db8::/32";
	 * иной диапазон - "from-to". Адреса - по {@link IpAddress#toRFCString(byte[])}.
	 */
	public static String toRFCString( byte[] from, byte[] to )
	{
		final int mask = getMask( from, to );
		final IpNet net = new IpNet( from, mask );
		if( Arrays.equals( net.getBroadcast(), to ) && Arrays.equals( new IpNet( to, mask ).getNetwork(), from ) )
			return IpAddress.toRFCString( from ) + "/" + mask;
		return IpAddress.toRFCString( from ) + "-" + IpAddress.toRFCString( to );
	}

	/**
	 * @return первый адрес сети: биты адреса за маской сброшены
	 */
	private byte[] getNetwork()
	{
		byte[] result = address.clone();
		for( int bit = Math.max( mask, 0 ); bit < result.length * 8; bit++ )
			result[bit / 8] &= (byte)~(0x80 >>> (bit % 8));
		return result;
	}

	private static boolean bit( byte[] address, int bit )
	{
		// 0x80 >>> (bit % 8) makes bit 0 the top bit of each byte.
		return (address[bit / 8] & (0x80 >>> (bit % 8))) != 0;
	}
}
