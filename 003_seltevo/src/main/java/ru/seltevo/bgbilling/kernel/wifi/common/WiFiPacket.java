package ru.seltevo.bgbilling.kernel.wifi.common;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * UDP-пакет обмена WiFi: набор атрибутов "ключ=значение", подписанный общим секретом.
 * Формат: длина тела (2 байта), тело - строки "ключ=значение\n" в UTF-8, затем MD5 от тела и
 * секрета (16 байт). Пакет с неверной подписью не разбирается.
 */
public class WiFiPacket
{
    /**
     * This is the MD5 digest size. The digest follows the body directly, with no length field of
     * its own.
     */
    private static final int DIGEST_LENGTH = 16;

    /**
     * Sender and receiver must be given the same secret, or parse rejects every packet.
     */
    private String secret = "";
    private final Map<String, String> attributes = new LinkedHashMap<>();

    public void setSecret( String secret )
    {
        this.secret = secret != null ? secret : "";
    }

    public String getAttribute( String key )
    {
        return attributes.get( key );
    }

    public void setAttribute( String key, String value )
    {
        attributes.put( key, value );
    }

    public Map<String, String> getAttributes()
    {
        return attributes;
    }

    public byte[] serialize()
    {
        StringBuilder text = new StringBuilder();
        for( Map.Entry<String, String> entry : attributes.entrySet() )
        {
            // Round trips break on some content. parse splits at each newline and at the first
            // '=', so a key holding '=' or any text holding '\n' comes back different.
            text.append( entry.getKey() ).append( '=' ).append( entry.getValue() ).append( '\n' );
        }
        byte[] body = text.toString().getBytes( StandardCharsets.UTF_8 );
        // The length field is two unsigned bytes, which caps the body at 65535 bytes.
        if( body.length > 0xFFFF )
        {
            throw new IllegalStateException( "WiFi packet too long: " + body.length );
        }

        // putShort keeps the low 16 bits. For example, 40000 is written as the short -25536, and
        // parse masks it back to 40000.
        return ByteBuffer.allocate( 2 + body.length + DIGEST_LENGTH )
            .putShort( (short)body.length )
            .put( body )
            .put( digest( body ) )
            .array();
    }

    /**
     * Reads a packet from the start of data; bytes after the digest are ignored. Returns false
     * when data is too short or the digest does not match this packet's secret.
     */
    public boolean parse( byte[] data )
    {
        // The smallest valid packet has an empty body: 2 + 16 = 18 bytes.
        if( data == null || data.length < 2 + DIGEST_LENGTH )
        {
            return false;
        }
        ByteBuffer buffer = ByteBuffer.wrap( data );
        // The mask reads the length as unsigned, 0..65535.
        int length = buffer.getShort() & 0xFFFF;
        if( data.length < 2 + length + DIGEST_LENGTH )
        {
            return false;
        }
        byte[] body = new byte[length];
        byte[] sign = new byte[DIGEST_LENGTH];
        buffer.get( body ).get( sign );
        // The digest is taken over the body and then the secret, in the same order serialize uses.
        if( !MessageDigest.isEqual( sign, digest( body ) ) )
        {
            return false;
        }

        // Attributes are cleared only after the signature matches, so a rejected packet leaves the
        // previous attributes in place.
        attributes.clear();
        for( String line : new String( body, StandardCharsets.UTF_8 ).split( "\n" ) )
        {
            int pos = line.indexOf( '=' );
            // Lines without '=' are skipped, and so are lines with an empty key. Only the first
            // '=' splits: "a=b=c" gives key "a" and value "b=c". A value may be empty.
            if( pos > 0 )
            {
                attributes.put( line.substring( 0, pos ), line.substring( pos + 1 ) );
            }
        }
        return true;
    }

    private byte[] digest( byte[] body )
    {
        try
        {
            MessageDigest md5 = MessageDigest.getInstance( "MD5" );
            md5.update( body );
            md5.update( secret.getBytes( StandardCharsets.UTF_8 ) );
            return md5.digest();
        }
        catch( NoSuchAlgorithmException e )
        {
            // Every Java platform must provide MD5, so this exception is not expected.
            throw new IllegalStateException( e );
        }
    }
}
