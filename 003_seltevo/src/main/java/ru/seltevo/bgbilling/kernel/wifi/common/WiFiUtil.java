/*
 * Static helpers for two exchanges: UDP datagrams carrying WiFiPacket objects, and HTTP form posts
 * to a billing server's /executer endpoint answered with XML. The IP helpers convert IPv4
 * addresses between dotted strings, four-byte arrays and big-endian ints, and byteToInt reads a
 * short big-endian byte run. getDocument sends a request and checks the reply against a random
 * token it adds, after which checkStatus turns an error or message status into the message text.
 */
package ru.seltevo.bgbilling.kernel.wifi.common;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.CommonTransferManager;
import ru.seltevo.bgbilling.kernel.network.http.BGHttpClient;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.io.Base64;

public class WiFiUtil
{
    /**
     * Reads data[from] to data[from+3]; arraycopy throws IndexOutOfBoundsException when fewer than
     * four bytes remain.
     */
    public static String getIp(byte[] data, int from)
    {
        byte[] ip = new byte[4];
        System.arraycopy(data, from, ip, 0, 4);
        String ipString = WiFiUtil.getIp(ip);

        return ipString;
    }

    /**
     * Only ip[0] to ip[3] are read, each converted by Utils.unsignedByteToInt before being
     * appended, so bytes 10, 0, 0, 1 give 10.0.0.1.
     */
    public static String getIp(byte[] ip)
    {
        String ipString = "";

        for (int i = 0; i < 4; i++) {
            ipString += Utils.unsignedByteToInt(ip[i]);

            if (i != 3) {
                ipString += ".";
            }
        }

        return ipString;
    }

    public static String getIp(int ip)
    {
        String ipString = "";
        int shift = 24;

        for (int i = 0; i < 4; i++) {
            // The mask keeps one octet after the shift; without it the sign-extending >> would
            // print a negative first octet for addresses from 128.x.x.x up. Trace for 0xC0A80001:
            // shifts 24, 16, 8 and 0 give 192, 168, 0 and 1.
            ipString += (ip >> shift) & 0xff;

            if (i != 3) {
                ipString += ".";
            }

            shift -= 8;
        }

        return ipString;
    }

    public static int getIp(String ip)
    {
        String[] ips = ip.split("\\.");
        long result = 0;

        int shift = 24;

        for (String str : ips) {
            result += Integer.valueOf(str) << shift;
            shift -= 8;
        }

        return (int)result;
    }

    public static int byteToInt(byte[] buf)
    {
        // Big-endian: the first byte gets the highest shift, so {0x01, 0x02} starts at shift 8 and
        // gives 256 + 2 = 258; an empty array gives 0.
        int result = 0;
        int shift = (buf.length - 1) * 8;

        for (int i = 0; i < buf.length; i++) {
            result += Utils.unsignedByteToInt(buf[i]) << shift;
            shift -= 8;
        }

        return result;
    }

    /**
     * The datagram carries no address, so the socket must already be connected;
     * DatagramSocket.send rejects an unaddressed packet on an unconnected socket.
     */
    public static void sendPacket(DatagramSocket socket, WiFiPacket packet) throws IOException
    {
        byte[] data = packet.serialize();
        DatagramPacket dataPack = new DatagramPacket(data, data.length);
        socket.send(dataPack);
    }

    public static void sendPacket(DatagramSocket socket, WiFiPacket packet, String host, int port) throws IOException
    {
        byte[] data = packet.serialize();
        // The host is resolved on every call; an unresolvable name throws UnknownHostException,
        // which is an IOException.
        DatagramPacket dataPack = new DatagramPacket(data, data.length, InetAddress.getByName(host), port);
        socket.send(dataPack);
    }

    public static WiFiPacket recievePacket(DatagramSocket socket, String secret) throws IOException
    {
        // receive blocks until a datagram arrives or a socket timeout, if set, expires; a datagram
        // longer than 4096 bytes is truncated to the buffer.
        byte[] buf = new byte[4096];
        DatagramPacket dataPacketIn = new DatagramPacket(buf, buf.length);
        socket.receive(dataPacketIn);

        WiFiPacket packetIn = new WiFiPacket();
        packetIn.setSecret(secret);

        // The secret is set on the packet before parsing; when parse returns false the method
        // returns null rather than throwing, so callers must check for null.
        if (!packetIn.parse(dataPacketIn.getData())) {
            packetIn = null;
        }

        return packetIn;
    }

    /**
     * Returns a fixed generic error text for a null document, the server message for status error
     * or message, and null for any other status, including an absent attribute, which getAttribute
     * reports as an empty string.
     */
    public static String checkStatus(Document doc) throws Exception
    {
        String result = null;

        if (doc == null) {
            return "неизвестная ошибка";
        }

        Element data = doc.getDocumentElement();

        if ("data".equals(data.getNodeName())) {
            data = (Element)XMLUtils.getNode(doc, "data");
        }

        String status = data.getAttribute("status");

        if (status.equals("error") || status.equals("message")) {
            result = Utils.getMessage(doc);
        }

        return result;
    }

    public static Document getDocument(Map<String, String> request, String host, String login, String password)
            throws Exception
    {
        Document doc = null;

        try {
            // A fresh 24-character token is put into the request under a key built by
            // Utils.swapWords, and the reply must later pass CommonTransferManager.checkAnswer
            // against the same token. The caller's map is modified, so it must be mutable.
            String randomBytes = Utils.randomAlphanumeric(24);

            request.put(Utils.swapWords("GBiBllniSgceert"), randomBytes);

            URI url = new URI(host + "/executer");

            // Keys and values are URL-encoded as UTF-8 form pairs joined by &; a null value makes
            // URLEncoder.encode throw NullPointerException.
            StringBuilder requestBody = new StringBuilder();
            for (Map.Entry<String, String> entry : request.entrySet()) {
                requestBody.append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8)).append("=")
                        .append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8)).append("&");
            }

            HttpRequest httpRequest = HttpRequest.newBuilder(url)
                    .header("Content-type",
                    "application/x-www-form-urlencoded")
                    .header("Authorization",
                    "Basic " + Base64.encodeUTF8(login + ":" + password))
                    .POST(HttpRequest.BodyPublishers.ofString(requestBody.toString()))
                    .build();

            HttpResponse<byte[]> httpResponse =
                    BGHttpClient.getDefaultWithConnectTimeout3().send(httpRequest, HttpResponse.BodyHandlers.ofByteArray());

            byte[] result = null;

            int responseCode = httpResponse.statusCode();
            // Any status other than 200, including other 2xx codes and redirects, becomes a
            // BGException carrying the code.
            if (responseCode != 200) {
                throw new BGException("Ошибка обмена с сервером биллинга (http-" + responseCode + ")");
            }

            result = httpResponse.body();

            doc = XMLUtils.parseDocument(result, XMLUtils.ErrorShowType.EXCEPTION);

            if (!CommonTransferManager.checkAnswer(doc, randomBytes)) {
                throw new BGException("Ошибка обмена с сервером биллинга (digest)");
            }
        } catch (IOException ex) {
            // Only IOException is wrapped in BGException; others, such as URISyntaxException from
            // a bad host string or InterruptedException from send, propagate through the throws
            // Exception clause.
            throw new BGException("Ошибка обмена с сервером биллинга", ex);
        }

        return doc;
    }
}
