/*
 * Relays one DHCP datagram per call to run, and can be reused because init sets every field before
 * run. Byte 0 is the BOOTP op code. For a request, run builds the client MAC, asks the checker,
 * optionally stamps giaddr, then sends a copy to each configured server. Any other op is broadcast
 * to the client port. Errors are only logged.
 */
package ru.seltevo.bgbilling.kernel.wifi.dhcp;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.common.model.Pair;

/**
 * Обработка одного пакета DHCP-relay: запрос клиента (BOOTREQUEST) известного checker'у
 * пересылается всем DHCP-серверам, при заданном agentHost - с ним в поле giaddr;
 * ответ сервера (BOOTREPLY) уходит клиенту широковещательно на порт 68.
 */
public class RelayThread
	implements Runnable
{
	private static Logger log = LogManager.getLogger();

	private static final int BOOTREQUEST = 1;

	private byte[] buf;
	private DatagramSocket socket;
	private String agentHost;
	private DHCPChecker checker;
	private List<Pair<String, Integer>> hostPorts;

	public void init( byte[] buf, DatagramSocket socket, String agentHost, DHCPChecker checker, List<Pair<String, Integer>> hostPorts )
	{
		this.buf = buf;
		this.socket = socket;
		this.agentHost = agentHost;
		this.checker = checker;
		this.hostPorts = hostPorts;
	}

	@Override
	public void run()
	{
		try
		{
			if( buf[0] == BOOTREQUEST )
			{
				StringBuilder mac = new StringBuilder();
				// Byte 2 is hlen. The mask makes it unsigned, and the cap of 16 keeps reads inside
				// chaddr, which starts at byte 28. For Ethernet, hlen 6 yields six hex pairs such
				// as 00:11:22:33:44:55.
				int length = Math.min( buf[2] & 0xff, 16 );
				for( int i = 0; i < length; i++ )
				{
					mac.append( i > 0 ? ":" : "" ).append( String.format( "%02x", buf[28 + i] & 0xff ) );
				}
				// With a null checker, every request is forwarded.
				if( checker != null && !checker.check( mac.toString() ) )
				{
					log.info( "DHCP request from unknown client " + mac + " dropped" );
					return;
				}
				if( agentHost != null )
				{
					// Bytes 24 to 27 are giaddr. The agent's address is written into buf in place,
					// so every copy sent below carries it.
					System.arraycopy( InetAddress.getByName( agentHost ).getAddress(), 0, buf, 24, 4 );
				}
				for( Pair<String, Integer> hostPort : hostPorts )
				{
					// Entries with a null host or a null port are skipped.
					if( hostPort.getFirst() != null && hostPort.getSecond() != null )
					{
						socket.send( new DatagramPacket( buf, buf.length, InetAddress.getByName( hostPort.getFirst() ), hostPort.getSecond() ) );
					}
				}
			}
			else
			{
				socket.send( new DatagramPacket( buf, buf.length, InetAddress.getByName( "255.255.255.255" ), 68 ) );
			}
		}
		catch( Exception e )
		{
			log.error( "error RelayThread", e );
		}
	}
}
