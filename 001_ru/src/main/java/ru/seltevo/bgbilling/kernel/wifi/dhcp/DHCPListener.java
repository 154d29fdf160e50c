package ru.seltevo.bgbilling.kernel.wifi.dhcp;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.wifi.GlobalConfig;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Pair;

/*
 *  Слушатель DHCP запросов
 */
public class DHCPListener
    extends Thread
{
    private static Logger log = LogManager.getLogger();

    //сокет для приема и передачи пакетов
    private DatagramSocket socket = null;

    //пул потоков для обработки полученных пакетов
    private ThreadPoolExecutor pool;

    //признак того, что должны заменить хост и порт в пакете
    private String agentHost = null;

    //объект для проверки наличия данных о пользователе в БД
    private DHCPChecker checker = null;

    //адрес сервера, на который перенаправлять пакет
    private List<Pair<String, Integer>> hostPorts = new ArrayList<Pair<String, Integer>>();

    // порт dhcp relay'я
    public void init( int agentPort, DHCPChecker checker )
    {
        Setup setup = GlobalConfig.getGlobalConfig().getSetup();

        try
        {
            //создатим сокет, на который будут приходить пакеты от dhcp клиента
            socket = new DatagramSocket( agentPort );
            // Both sizes default to 10. With an unbounded queue, no thread beyond minCount is ever
            // started.
            int minCount = setup.getInt( "dhcp.minThreadCount", 10 );
            int maxCount = setup.getInt( "dhcp.maxThreadCount", 10 );
            pool = new ThreadPoolExecutor( minCount, maxCount, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>() );
            // если заполнен dhcp.agent.host тогда заменяем хост в полученном пакете на него и направляем на созданный сокет
            agentHost = setup.get( "dhcp.agent.host", null );
            ParameterMap values = setup.sub( "dhcp.servers." );
            for( Map.Entry<String, String> entry : values.entrySet() )
            {
                String longKey = entry.getKey();
                // Keys arrive as "N.host" or "N.port", with N counted from 1. So "2.port" fills
                // the second pair, at index 1.
                String key = longKey.substring( 0, longKey.indexOf( "." ) );
                // A key whose prefix is not a number throws NumberFormatException, which the
                // SocketException catch does not handle.
                Integer idx = Integer.valueOf( key );
                // Missing slots get empty pairs, so a gap such as entries 1 and 3 leaves pair 2
                // without a host or port.
                if( hostPorts.size() < idx )
                {
                    for( int i = hostPorts.size(); i < idx; i++ )
                    {
                        hostPorts.add( new Pair<String, Integer>() );
                    }
                }
                Pair<String, Integer> pair = hostPorts.get( idx - 1 );
                String suffix = longKey.substring( longKey.indexOf( "." ) + 1 );
                if( suffix.equals( "host" ) )
                {
                    pair.setFirst( entry.getValue() );
                }
                else if( suffix.equals( "port" ) )
                {
                    // A port that does not parse falls back to 67, the DHCP server port.
                    pair.setSecond( Utils.parseInt( entry.getValue(), 67 ) );
                }
            }
            // With no numbered dhcp.servers entries, the single dhcp.server.host and
            // dhcp.server.port pair is used instead.
            if( hostPorts.size() == 0 )
            {
                Pair<String, Integer> pair = new Pair<String, Integer>( setup.get( "dhcp.server.host", null ), setup.getInt( "dhcp.server.port", 67 ) );
                hostPorts.add( pair );
            }

            this.checker = checker;
        }
        catch( SocketException e )
        {
            log.error( "error init DHCPListener", e );
        }
    }

    public void run()
    {
        if( socket == null )
        {
            return;
        }
        while( true )
        {
            //ждем пакет
            try
            {
                // A new buffer for each packet, since the relay task keeps buf after the loop
                // moves on.
                byte[] buf = new byte[4096];
                DatagramPacket inPacket = new DatagramPacket( buf, buf.length );
                socket.receive( inPacket );

                log.info( " packet recieved" );

                //запустим новый обработчик пакета
                RelayThread thread = new RelayThread();
                thread.init( buf, socket, agentHost, checker, hostPorts );

                // ждем пока в пуле не появится свободный поток, если таковых не осталось
                while( pool.getMaximumPoolSize() == pool.getActiveCount() )
                {
                    Thread.sleep( 200 );
                    log.warn( "Relay agent : Wating for free Thread.." );
                }
                pool.execute( thread );
            }
            catch( Exception e )
            {
                log.error( "error DHCPListener", e );
            }
        }
    }
}
