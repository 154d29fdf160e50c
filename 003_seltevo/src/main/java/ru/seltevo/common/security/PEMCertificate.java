/*
 * Reads an X.509 certificate through CertificateFactory and a private key by scanning the file's
 * PEM blocks in order. Each key block is Base64-decoded and turned into PKCS#8 bytes, either
 * directly, after password decryption, or by wrapping a PKCS#1 RSA key in a DER SEQUENCE, and then
 * handed to KeyFactory. The first block with a supported key label wins; other labels, such as a
 * certificate in the same file, are skipped.
 */
package ru.seltevo.common.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Чтение сертификата и закрытого ключа из файлов PEM.
 */
public class PEMCertificate
{
	/**
	 * The backreference \1 makes a block end only at an END line with the same label as its BEGIN;
	 * DOTALL lets the body span lines and the lazy group stops at the first such END.
	 */
	private static final Pattern PEM_BLOCK = Pattern.compile( "-----BEGIN ([A-Z0-9 ]+)-----(.*?)-----END \\1-----", Pattern.DOTALL );

	/** Алгоритмы, с которыми пробуется ключ PKCS#8. */
	private static final String[] KEY_ALGORITHMS = { "RSA", "EC", "DSA", "Ed25519", "Ed448" };

	/**
	 * @return первый сертификат X.509 файла (PEM или DER)
	 */
	public static X509Certificate getPemCertificate( File file )
		throws IOException, GeneralSecurityException
	{
		try( InputStream is = new FileInputStream( file ) )
		{
			// The factory accepts both PEM text and binary DER, and generateCertificate parses
			// only the first certificate in the stream.
			return (X509Certificate)CertificateFactory.getInstance( "X.509" ).generateCertificate( is );
		}
	}

	/**
	 * Закрытый ключ из блока PEM "PRIVATE KEY" (PKCS#8), "ENCRYPTED PRIVATE KEY" (PKCS#8, зашифрован паролем)
	 * или "RSA PRIVATE KEY" (PKCS#1, без шифрования).
	 * @param password пароль зашифрованного ключа
	 */
	public static PrivateKey getPemPrivateKey( File file, String password )
		throws IOException, GeneralSecurityException
	{
		// The whole file is read as US-ASCII, which covers the PEM armour lines and Base64 bodies.
		Matcher m = PEM_BLOCK.matcher( new String( Files.readAllBytes( file.toPath() ), StandardCharsets.US_ASCII ) );
		while( m.find() )
		{
			final String type = m.group( 1 );
			final String body = m.group( 2 );
			switch( type )
			{
				case "PRIVATE KEY":
					return toPrivateKey( decode( body ) );
				case "ENCRYPTED PRIVATE KEY":
				{
					if( password == null )
						throw new GeneralSecurityException( "Password required for encrypted key " + file );
					EncryptedPrivateKeyInfo info = new EncryptedPrivateKeyInfo( decode( body ) );
					// for PBES2 the name of the scheme (e.g. PBEWithHmacSHA256AndAES_256) is in its parameters
					String algorithm = info.getAlgName();
					if( "PBES2".equals( algorithm ) || "1.2.840.113549.1.5.13".equals( algorithm ) )
						algorithm = info.getAlgParameters().toString();
					// The same algorithm name selects both the cipher and the factory that derives
					// the secret from the password; the parameters from the key info supply the
					// rest of the decryption setup to init.
					Cipher cipher = Cipher.getInstance( algorithm );
					cipher.init( Cipher.DECRYPT_MODE,
						SecretKeyFactory.getInstance( algorithm ).generateSecret( new PBEKeySpec( password.toCharArray() ) ),
						info.getAlgParameters() );
					return toPrivateKey( info.getKeySpec( cipher ).getEncoded() );
				}
				case "RSA PRIVATE KEY":
					// A Proc-Type header inside the block marks a legacy encrypted PKCS#1 key,
					// which this path cannot decrypt, so it is rejected with an error.
					if( body.contains( "Proc-Type:" ) )
						throw new GeneralSecurityException( "Encrypted PKCS#1 key is not supported, convert it to PKCS#8: " + file );
					return KeyFactory.getInstance( "RSA" ).generatePrivate( new PKCS8EncodedKeySpec( pkcs1ToPkcs8( decode( body ) ) ) );
				default:
			}
		}
		throw new GeneralSecurityException( "No private key in " + file );
	}

	private static byte[] decode( String body )
	{
		// The MIME decoder skips line breaks and other characters outside the Base64 alphabet
		// inside the body.
		return Base64.getMimeDecoder().decode( body.trim() );
	}

	private static PrivateKey toPrivateKey( byte[] pkcs8 )
		throws GeneralSecurityException
	{
		GeneralSecurityException error = null;
		// Tries each algorithm in the listed order on the same bytes and returns the first key
		// that parses; if all fail, the exception from the last attempt is thrown.
		for( String algorithm : KEY_ALGORITHMS )
		{
			try
			{
				return KeyFactory.getInstance( algorithm ).generatePrivate( new PKCS8EncodedKeySpec( pkcs8 ) );
			}
			catch( GeneralSecurityException ex )
			{
				error = ex;
			}
		}
		throw error;
	}

	/**
	 * Оборачивает ключ RSA PKCS#1 в PKCS#8: SEQUENCE { INTEGER 0, AlgorithmIdentifier rsaEncryption, OCTET STRING pkcs1 }.
	 */
	private static byte[] pkcs1ToPkcs8( byte[] pkcs1 )
	{
		final byte[] version = { 0x02, 0x01, 0x00 };
		final byte[] algorithm = { 0x30, 0x0D, 0x06, 0x09, 0x2A, (byte)0x86, 0x48, (byte)0x86, (byte)0xF7, 0x0D, 0x01, 0x01, 0x01, 0x05, 0x00 };
		byte[] octets = der( 0x04, pkcs1 );
		byte[] content = new byte[version.length + algorithm.length + octets.length];
		System.arraycopy( version, 0, content, 0, version.length );
		System.arraycopy( algorithm, 0, content, version.length, algorithm.length );
		System.arraycopy( octets, 0, content, version.length + algorithm.length, octets.length );
		return der( 0x30, content );
	}

	private static byte[] der( int tag, byte[] content )
	{
		final int length = content.length;
		byte[] header;
		// Uses the short form for lengths under 128, otherwise 0x81, 0x82 or 0x83 followed by one
		// to three length bytes, high byte first; e.g. 300 bytes gives tag, 0x82, 0x01, 0x2C.
		if( length < 0x80 )
			header = new byte[] { (byte)tag, (byte)length };
		else if( length < 0x100 )
			header = new byte[] { (byte)tag, (byte)0x81, (byte)length };
		else if( length < 0x10000 )
			header = new byte[] { (byte)tag, (byte)0x82, (byte)(length >> 8), (byte)length };
		else
			header = new byte[] { (byte)tag, (byte)0x83, (byte)(length >> 16), (byte)(length >> 8), (byte)length };
		byte[] result = new byte[header.length + length];
		System.arraycopy( header, 0, result, 0, header.length );
		System.arraycopy( content, 0, result, header.length, length );
		return result;
	}
}
