package ish.de.ibm.com.bluepostboxsdk.security.crypto;

import android.util.Base64;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxConfig;
import ish.de.ibm.com.bluepostboxsdk.database2.DatabaseHelper;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoFacade;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.pinning.CertificateLoader;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.pinning.PinnedTrustManager;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyManagementException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.StringTokenizer;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.TrustManager;

/**
 * Class to provide several util functions related to crypto
 */
public class CryptoUtil
{
    protected static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    private static final String TAG = CryptoUtil.class.getName();

    /**
     * Converting Public key from PKCS#8 format (DER-encoded binary content) to PKCS#1 format
     *
     * @param ulhcPublicKey The Public Key that has to be converted
     * @return The converted Public Key, null in case an error occurred
     */
    public static byte[] publicKeyToPkcs1(PublicKey ulhcPublicKey)
    {
        // cast public key as RSAPublicKey
        RSAPublicKey publicKey = (RSAPublicKey) ulhcPublicKey;

        // get the byte array of the key
        byte[] byteKey = publicKey.getEncoded();
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(byteKey);

        try
        {
            // get RSAPublicKey instance
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");

            RSAPublicKey rsaPublicKey = (RSAPublicKey) keyFactory
                    .generatePublic(x509KeySpec);
            BigInteger modulus = rsaPublicKey.getModulus();
            BigInteger publicExponent = rsaPublicKey.getPublicExponent();
            byte[] modulusBytes = modulus.toByteArray();
            byte[] pubExpBytes = publicExponent.toByteArray();

            // write out the pkcs 1 key
            ByteArrayOutputStream derOut = new ByteArrayOutputStream();
            ByteArrayOutputStream derKeyOut = new ByteArrayOutputStream();
            ByteArrayOutputStream derModulusOut = new ByteArrayOutputStream();
            ByteArrayOutputStream derExponentOut = new ByteArrayOutputStream();
            derModulusOut.write(0x02);
            writeLength(modulusBytes.length, derModulusOut);
            derModulusOut.write(modulusBytes);

            derExponentOut.write(0x02);
            writeLength(pubExpBytes.length, derExponentOut);
            derExponentOut.write(pubExpBytes);

            // write to the key out array
            derKeyOut.write(derModulusOut.toByteArray());
            derKeyOut.write(derExponentOut.toByteArray());

            // write the key out
            derOut.write(0x30);
            writeLength(derKeyOut.toByteArray().length, derOut);
            derOut.write(derKeyOut.toByteArray());

            byte pkcs1key[] = derOut.toByteArray();
            return pkcs1key;
        }
        catch (NoSuchAlgorithmException | InvalidKeySpecException | IOException ex)
        {
            LoggingUtil.error(TAG, ".convertPublicKeyPKCS8ToPKCS1() : " + ex.getMessage());
            return null;
        }
    }

    /**
     * Extracts the PKCS#1 private key data from the PKCS#8 encoding of the given private key
     *
     * @param privateKey The RSA private key
     * @return the PKCS#1 private key bytes
     */
    public static byte[] privateKeyToPkcs1(PrivateKey privateKey)
    {
        // cast private key as RSAPrivateKey
        RSAPrivateKey rsaPrivateKey = (RSAPrivateKey) privateKey;

        byte[] encoded = privateKey.getEncoded();
        ByteArrayInputStream bis = new ByteArrayInputStream(encoded);

        // outer sequence
        bis.read();
        readLength(bis);

        // skip version
        bis.read();
        int versionLength = readLength(bis);
        bis.read(new byte[versionLength], 0, versionLength);

        // skip algorithm identifier
        bis.read();
        int algIdLength = readLength(bis);
        bis.read(new byte[algIdLength], 0, algIdLength);

        // octet string holding the private key
        bis.read();
        int keyLength = readLength(bis);
        byte[] result = new byte[keyLength];
        bis.read(result, 0, keyLength);

        return result;
    }

    /**
     * Computes SHA-256 hash from the given byte array data
     * @param data
     * @return the byte array
     */
    public static byte[] sha256(final byte[] data)
    {
        MessageDigest md = null;
        try
        {
            md = MessageDigest.getInstance("SHA-256");
        }
        catch (NoSuchAlgorithmException ex)
        {
            LoggingUtil.error(TAG, ".sha256Hash() : " + ex.getMessage());
        }
        md.update(data);
        return md.digest();
    }

    /**
     * Pads with zeros or truncates the given byte array data to the given size
     * @param data
     * @param outputSize
     * @return the byte array
     */
    public static byte[] resizeBytes(byte[] data, int outputSize)
    {
        byte[] resized;

        if (data.length < outputSize)
        {
            resized = new byte[outputSize];
            System.arraycopy(data, 0, resized, 0, data.length);

        }
        else if (data.length > outputSize)
        {
            resized = new byte[outputSize];
            System.arraycopy(data, 0, resized, 0, outputSize);
        }
        else
        {
            resized = data;
        }

        return resized;
    }

    /**
     * Sign given byte array data with given private key.
     * Use SHA512RSA algorithm as the default one for the given JCE.
     * @param data
     * @param key
     * @return the byte array
     */
    public static byte[] signData(byte[] data, PrivateKey key)
    {
        byte[] result;

        try
        {
            Signature SIG = Signature.getInstance("SHA512withRSA");
            SIG.initSign(key);
            SIG.update(data);
            result = SIG.sign();
        }
        catch (NoSuchAlgorithmException | InvalidKeyException | SignatureException ex)
        {
            LoggingUtil.error(TAG, ".signData() : " + ex.getMessage());
            result = null;
        }

        return result;
    }

    /**
     * Adjusts the correct input in bytes based on to the JCE size
     * @param ulhcBytes
     * @param encodedBytes
     * @param size
     * @return the amended byte array
     */
    public static byte[] adjustBytes32(byte[] ulhcBytes, byte[] encodedBytes, int size)
    {
        byte[] result = encodedBytes;
        String bytesUTF16;
        byte[] bytesUTF8;
        ByteArrayOutputStream byteStream;

        if(size == 0)
        {
            bytesUTF16= new String(encodedBytes, Charset.forName("UTF-16"));
            bytesUTF8 = bytesUTF16.getBytes(Charset.forName("UTF-8"));
            byteStream = new ByteArrayOutputStream();
            byteStream.write(bytesUTF8,0,32);
            result = byteStream.toByteArray();
            result[0] = 0;
        }
        else if(size < 32)
        {
            result[result.length-size] = 0;
        }
        else if(size == 32)
        {
            bytesUTF16= new String(ulhcBytes, Charset.forName("UTF-16"));
            bytesUTF8 = bytesUTF16.getBytes(Charset.forName("UTF-8"));
            byteStream = new ByteArrayOutputStream();
            byteStream.write(bytesUTF8,0,32);
            result = byteStream.toByteArray();
            result[31] = 0;
        }
        else if(size > 32)
        {
            result[result.length-size+31] = 0;
        }

        return result;
    }

    /**
     * Initializes a {@link java.security.interfaces.RSAPublicKey} from the Base64 representation of the
     * public key DER data contained in the given base64 encoded String
     *
     * @param base64EncodedPublicKey the base64 encoded public key
     * @return the initialized public key, null in case an error occurred
     */
    public static RSAPublicKey publicRsaKeyFromBase64(String base64EncodedPublicKey)
    {

        RSAPublicKey key = null;

        try
        {
            LoggingUtil.debug(TAG, ".publicRSAKeyFromBase64() : PublicKey: " + base64EncodedPublicKey);

            base64EncodedPublicKey = base64EncodedPublicKey.replaceAll("(-+BEGIN PUBLIC KEY-+\\r?\\n?|-+END PUBLIC KEY-+\\r?\\n?)", "");

            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(CryptoUtil.base64Decode(base64EncodedPublicKey));
            key = (RSAPublicKey) keyFactory.generatePublic(x509EncodedKeySpec);

        }
        catch (InvalidKeySpecException | NoSuchAlgorithmException ex)
        {
            LoggingUtil.error(TAG, ".publicRSAKeyFromBase64() : " + ex.getMessage());
        }

        return key;
    }

    /**
     * Computes SHA-512 hash from the given byte array data
     *
     * @param data
     * @return the byte array
     */
    public static byte[] sha512(byte[] data)
    {
        MessageDigest md = null;
        try
        {
            md = MessageDigest.getInstance("SHA-512");
        }
        catch (NoSuchAlgorithmException ex)
        {
            LoggingUtil.error(TAG, ".sha512Hash() : " + ex.getMessage());
        }
        md.update(data);
        return md.digest();
    }

    /**
     * Generates random bytes.
     *
     * @param size The number of generated random bytes.
     * @return the random bytes
     */
    public static byte[] randomBytes(int size)
    {
        SecureRandom secureRandom = new SecureRandom();
        byte[] result = new byte[size];
        secureRandom.nextBytes(result);

        return result;
    }

    /**
     * Decodes the Base64 representation of a given String
     *
     * @param encoded the base64 encoded String
     * @return the decoded data
     */
    public static byte[] base64Decode(String encoded)
    {
        byte[] result = null;

        if (encoded != null)
        {
            result = Base64.decode(encoded, Base64.NO_WRAP);
        }

        return result;
    }

    /**
     * Encodes the given data to Base64
     *
     * @param data the data to encode
     * @return the Base64 encoded String, null if the data is null
     */
    public static String base64Encode(byte[] data)
    {
        String result = null;

        if (data != null)
        {
            result = new String(Base64.encode(data, Base64.NO_WRAP));
        }

        return result;
    }

    /**
     * Initializes a {@link java.security.interfaces.RSAPrivateKey} from the Base64 representation of the
     * given encrypted private key DER data
     *
     * <p>
     * The decrypted private key data must have been encoded in the PKCS#8 format.
     * </p>
     *
     * @param privateKey The encrypted private key data, DER encoded and then base64 encoded.
     * @return the initialized private key, null in case an error occurred
     */
    public static RSAPrivateKey privateRsaKeyFromBase64(String privateKey) throws BluePostBoxError
    {

        RSAPrivateKey key = null;

        try
        {

            // Decrypt private key
            CryptoFacade crypto = CryptoFacade.getInstance();
            byte[] decrypptedPrivateKey = crypto.decryptBase64Bytes(privateKey);

            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(decrypptedPrivateKey);
            key = (RSAPrivateKey) keyFactory.generatePrivate(keySpec);
        }
        catch (InvalidKeySpecException | NoSuchAlgorithmException ex)
        {
            LoggingUtil.error(TAG, ".privateRSAKeyFromBase64() : "+ ex.getMessage());
        }
        return key;
    }

    /**
     * Initializes a {@link java.security.interfaces.RSAPublicKey} from the given DER encoded
     * RSA public key data.
     *
     * @param publicKeyDer the DER encoded public key bytes
     * @return the initialized public key, null in case an error occurred
     */
    public static RSAPublicKey publicRsaKeyFromBytes(byte[] publicKeyDer)
    {
        RSAPublicKey result = null;

        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyDer);
            result  = (RSAPublicKey) keyFactory.generatePublic(keySpec);
        }
        catch (InvalidKeySpecException | NoSuchAlgorithmException ex)
        {
            LoggingUtil.error(TAG, ".publicRSAKeyFromBytes() : "+ ex.getMessage());
        }
        return result;
    }

    /**
     * Initializes a {@link java.security.interfaces.RSAPrivateKey} from the given private key DER data
     *
     * <p>
     * The private key data must have been encoded in the PKCS#8 format.
     * </p>
     *
     * @param privateKeyDer the DER data
     * @return the initialized private key
     */
    public static RSAPrivateKey privateRsaKeyFromBytes(byte[] privateKeyDer) throws InvalidKeySpecException, NoSuchAlgorithmException
    {
        RSAPrivateKey result = null;

        try
        {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(privateKeyDer);
            result = (RSAPrivateKey) keyFactory.generatePrivate(keySpec);
        }
        catch (NoSuchAlgorithmException | InvalidKeySpecException ex)
        {
            LoggingUtil.error(TAG, ".privateRSAKeyFromByte() : " + ex.getMessage());
            throw ex;
        }

        return result;
    }

    /**
     * Converts the given private key from PKCS#1 format (DER-encoded binary content) to PKCS#8 format.
     *
     * @param input The private key (in PKCS1 Byte array DER format)
     * @return The converter private key in PKCS8 format.
     */
    public static PrivateKey pkcs1ToPkcs8PrivateKey(byte[] input) throws NoSuchAlgorithmException, InvalidKeySpecException
    {
        PrivateKey privkey = null;

        byte[] encodedPrivateKey;
        int length;
        RSAPrivateKey result = null;

        String algIdentifier = "1.2.840.113549.1.1.1";

        // The output stream
        ByteArrayOutputStream stream, versionStream, algorithmIdStream, oidStream, oidValueStream, nullStream, algorithmIdContent, privateKeyStream, keyInfoContent;

        try
        {
            // content of PKCS8 header
            versionStream = new ByteArrayOutputStream();
            versionStream.write(0x02);    //type of content is integer
            writeLength(1, versionStream);
            versionStream.write(0x00);    // version is always 0

            // PKCS8 Algorithm Identifier
            algorithmIdStream = new ByteArrayOutputStream();
            oidStream = new ByteArrayOutputStream();
            oidStream.write(0x06);   //Object identifier

            oidValueStream = new ByteArrayOutputStream();
            writeOid(oidValueStream, algIdentifier);
            length = oidValueStream.size();
            writeLength(length, oidStream);
            oidStream.write(oidValueStream.toByteArray());

            nullStream = new ByteArrayOutputStream();
            nullStream.write(0x05);    // NULL type
            writeLength(0, nullStream);    //NULL length
            algorithmIdContent = new ByteArrayOutputStream();
            algorithmIdContent.write(oidStream.toByteArray());   //Adding Object identifier
            algorithmIdContent.write(nullStream.toByteArray());   //Adding Null to the algorithmIdContent

            algorithmIdStream.write(0x30);    //Sequence identifier
            writeLength(algorithmIdContent.size(), algorithmIdStream);
            algorithmIdStream.write(algorithmIdContent.toByteArray());


            // encoding the private key
            privateKeyStream = new ByteArrayOutputStream();

            byte[] privateKeybyte = input;
            length = privateKeybyte.length;
            privateKeyStream.write(0x04);    //octet-string identifier
            writeLength(length, privateKeyStream);
            encodedPrivateKey = privateKeybyte;
            privateKeyStream.write(encodedPrivateKey);    //Write the private key in the stream

            keyInfoContent = new ByteArrayOutputStream();
            keyInfoContent.write(versionStream.toByteArray());   //Write header section into keyInfoContent
            keyInfoContent.write(algorithmIdStream.toByteArray());   //Write pksc#8 algorithm section into keyInfoContent
            keyInfoContent.write(privateKeyStream.toByteArray());   //Write private key into keyInfoContent
            length = keyInfoContent.size();    //Get size of keyInfoContent

            stream = new ByteArrayOutputStream();
            stream.write(0x30); //Sequence identifier
            writeLength(length, stream);
            stream.write(keyInfoContent.toByteArray());    //Write keyInfoContent into stream

            result = privateRsaKeyFromBytes(stream.toByteArray());

        }
        catch (NoSuchAlgorithmException ex)
        {
            ex.printStackTrace();
            throw ex;
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        catch (InvalidKeySpecException ex)
        {
            ex.printStackTrace();
            throw ex;
        }

        privkey = result;

        return privkey;
    }

    /**
     * Converting Public key from PKCS#1 format (DER-encoded binary content) to PKCS#8 format
     *
     * @param publicKey The Public Key that has to be converted
     * @return The converted Public Key, null in case an error occurred
     */
    public static byte[] publicKeyPkcs1ToPkcs8(byte[] publicKey)
    {
        byte[] bytes;

        ByteArrayOutputStream stream, algorithmIdStream, oidStream, oidValueStream, nullStream, algorithmIdContent, keyInfoContent;

        // PKCS8 Algorithm Identifier
        String algIdentifier = "1.2.840.113549.1.1.1";
        int length;
        byte[] returnval;
        byte[] encodedPublicKey;

        stream = new ByteArrayOutputStream();
        algorithmIdStream = new ByteArrayOutputStream();

        try
        {
            // Encode Algorithm Identifier
            oidStream = new ByteArrayOutputStream();
            oidValueStream = new ByteArrayOutputStream();
            oidStream.write(0x06);   //Object identifier

            writeOid(oidValueStream, algIdentifier);
            bytes = oidValueStream.toByteArray();
            length = bytes.length;
            writeLength(length, oidStream);
            oidStream.write(bytes);

            algorithmIdContent = new ByteArrayOutputStream();
            nullStream = new ByteArrayOutputStream();
            nullStream.write(0x05);    // NULL type
            writeLength(0, nullStream);    //NULL length
            algorithmIdContent.write(oidStream.toByteArray());
            algorithmIdContent.write(nullStream.toByteArray());

            algorithmIdStream.write(0x30);    //Sequence identifier
            writeLength(algorithmIdContent.toByteArray().length, algorithmIdStream);
            algorithmIdStream.write(algorithmIdContent.toByteArray());


            keyInfoContent = new ByteArrayOutputStream();
            keyInfoContent.write(algorithmIdStream.toByteArray());
            keyInfoContent.write(0x03);    //Bit string identifier
            length = publicKey.length;
            writeLength(length + 1, keyInfoContent);
            length = 0;
            writeLength(length, keyInfoContent);    //No unused bits
            encodedPublicKey = publicKey;
            keyInfoContent.write(encodedPublicKey);

            stream.write(0x30);
            length = keyInfoContent.toByteArray().length;
            writeLength(length, stream);
            stream.write(keyInfoContent.toByteArray());
            returnval = stream.toByteArray();
        }
        catch (IOException ex)
        {
            LoggingUtil.error(TAG, ".convertPublicKeyPKCS1ToPKCS8() : " + ex.getMessage());
            return null;
        }
        return returnval;
    }

    //read an ASN1 length; negative values signal an error or an indefinite length
    private static int readLength(ByteArrayInputStream bis)
    {
        int length;
        int nextByte = bis.read();
        int currentByte;
        int octets;

        if (nextByte < 0)
        {
            return -0x299;
        }

        if (nextByte == 128)
        {
            return -1;
        }

        if (nextByte > 127)
        {
            octets = nextByte & 0x7f;

            if (octets <= 4)
            {
                length = 0;

                for (int i = 0; i < octets; i++)
                {
                    currentByte = bis.read();

                    if (currentByte < 0)
                    {
                        return -0x29B;
                    }

                    length = (length << 8) + currentByte;
                }
                if (length < 0)
                {
                    return -0x29C;
                }
            }
            else
                return -0x29A;
        }
        else
        {
            length = nextByte;
        }

        return length;
    }

    public static void clearSession()
    {
        SharedPreferencesUtil.getInstance().clearSharePresf();
        DatabaseHelper.getInstance().deleteDatabase(BluePostBoxConfig.getContext());

    }

    /**
     *
     * @param pins        Pin hashes
     * @param url         target url
     * @param iStream     input stream with the certificate
     *
     * @return https url connection
     * @throws IOException
     * @throws IllegalArgumentException
     */
    public static HttpsURLConnection openPinnedConnection(final String[] pins, final URL url, final InputStream iStream) throws IOException
    {
        String[] pinHashes;

        //get pin info
        pinHashes = pins;

        try
        {
            //may only be called with an https protocol
            if (!url.getProtocol().equals("https"))
            {
                throw new IllegalArgumentException("Attempt to construct pinned non-https connection!");
            }

            //hardwire pin
            TrustManager ptm = new PinnedTrustManager(CertificateLoader.loadCertificate(iStream), pinHashes, 0L);

            //create socket factory with this trust manager only
            PinnedSocketFactory socketFactory = new PinnedSocketFactory(new TrustManager[]
                    {ptm});

            //open connection
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

            //make it pinned
            conn.setSSLSocketFactory(socketFactory);

            //all set.
            return conn;
        }
        catch (NoSuchAlgorithmException | KeyManagementException e)
        {
            throw new AssertionError(e);
        }
    }

    //write to stream the number of bytes to follow in ASN1 format
    private static void writeLength(int length, ByteArrayOutputStream out)
    {
        int fbyte;
        if (length > 127)
        {
            fbyte = 1;        //number of bytes
            int tmp = length;
            while (true)
            {
                tmp >>>= 8;
                if (tmp == 0)
                {
                    break;
                }
                fbyte++;
            }
            out.write((byte) (fbyte | 0x80));
            for (int i = (fbyte - 1) * 8; i >= 0; i -= 8)
            {
                out.write((byte) (length >> i));
            }
        }
        else
        {
            out.write((byte) length);
        }
    }

    private static void writeOidLong(ByteArrayOutputStream out, long oid_element) {
        byte[] tmp = new byte[9];
        int i = 8;

        tmp[i] = (byte) (oid_element & 0x7F);
        while (oid_element >= 0x80) {
            oid_element >>= 7;
            tmp[--i] = (byte) (0x80 | (oid_element & 0x7F));
        }

        out.write(tmp, i, 9 - i);
    }

    private static void writeOid(ByteArrayOutputStream stream, String oid){
        StringTokenizer tok = new StringTokenizer(oid, ".");

        // the first two arcs are encoded together as 40 * first + second
        int mlength = 40 * Integer.parseInt(tok.nextToken());

        String oid_element1 = tok.nextToken();
        if (oid_element1.length() <= 18)
            writeOidLong(stream, Long.parseLong(oid_element1) + mlength);
        else
            writeOidBigInteger(stream, new BigInteger(oid_element1).add(BigInteger.valueOf(mlength)));

        while (tok.hasMoreTokens()) {
            String oid_element = tok.nextToken();
            if (oid_element.length() <= 18)
                writeOidLong(stream, Long.parseLong(oid_element));
            else
                writeOidBigInteger(stream, new BigInteger(oid_element));
        }
    }

    private static void writeOidBigInteger(ByteArrayOutputStream out, BigInteger oid_element)
    {
        int i = ((oid_element.bitLength() + 6) / 7);
        if (i == 0)
        {
            out.write(0);
        }
        else
        {
            byte[] tmp = new byte[i];
            for (i = tmp.length - 1; i >= 0; i--)
            {
                tmp[i] = (byte) (0x80 | oid_element.intValue() & 0x7F);
                oid_element = oid_element.shiftRight(7);
            }
            tmp[tmp.length - 1] &= 0x7F;

            out.write(tmp, 0, tmp.length);
        }
    }
}
