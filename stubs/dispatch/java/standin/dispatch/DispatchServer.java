/* Stand-in for the dispatch centre: a TCP server on 127.0.0.1 that accepts the app's connections
 * and reads its messages, one line of UTF-8 JSON ended by "\n" each; it prints every message
 * ("dispatch <- {...}") and keeps them, in order, for messages(). */
package standin.dispatch;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DispatchServer {
    private final ServerSocket serverSocket;
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private volatile boolean running = true;

    private DispatchServer(ServerSocket serverSocket) {
        this.serverSocket = serverSocket;
    }

    public static DispatchServer start(int port) throws IOException {
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        DispatchServer server = new DispatchServer(socket);
        Thread accept = new Thread(server::acceptLoop, "dispatch-accept");
        accept.setDaemon(true);
        accept.start();
        return server;
    }

    /**
     * 收到的每一行，按顺序
     */
    public List<String> messages() {
        return new ArrayList<>(messages);
    }

    public void stop() {
        running = false;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Socket client : clients) {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void acceptLoop() {
        while (running) {
            try {
                final Socket client = serverSocket.accept();
                clients.add(client);
                System.out.println("dispatch: connection from " + client.getRemoteSocketAddress());
                Thread reader = new Thread(() -> readLoop(client), "dispatch-read");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                if (running) {
                    System.out.println("dispatch: accept failed " + e);
                }
            }
        }
    }

    private void readLoop(Socket client) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                messages.add(line);
                System.out.println("dispatch <- " + line);
            }
        } catch (IOException e) {
            // 连接被关闭
        } finally {
            clients.remove(client);
            try {
                client.close();
            } catch (IOException ignored) {
            }
            if (running) {
                System.out.println("dispatch: connection closed " + client.getRemoteSocketAddress());
            }
        }
    }
}
