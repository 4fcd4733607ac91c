import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Ersatz (Stand-in) fuer die Klasse Server der Kursbibliothek: ein TCP-Server, der jede Zeile
 * (UTF-8) eines Clients an processMessage weitergibt. Jeder Client wird in einem eigenen Thread
 * gelesen; die process...-Aufrufe laufen nacheinander (synchronisiert auf dem Server).
 */
public abstract class Server {

    // Eine Verbindung zu einem Client
    private class Verbindung {
        Socket socket;
        Writer aus;
    }

    // Verbindungen nach "IP:Port" des Clients
    private Map<String, Verbindung> verbindungen = new ConcurrentHashMap<String, Verbindung>();

    public Server(int pPort) {
        ServerSocket serverSocket;
        try {
            // An occupied port makes this stub throw UncheckedIOException. The course Server
            // catches the error instead and reports it only through isOpen(), which this stub
            // lacks.
            serverSocket = new ServerSocket(pPort);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Dieser Thread nimmt Clients an und haelt das Programm nach main() am Laufen
        new Thread(() -> {
            while (true) {
                try {
                    verbindungAnnehmen(serverSocket.accept());
                } catch (IOException e) {
                    System.out.println("Verbindung nicht angenommen: " + e.getMessage());
                }
            }
        }).start();
    } // end of public Server(int)

    private void verbindungAnnehmen(Socket pSocket) throws IOException {
        String ip = pSocket.getInetAddress().getHostAddress();
        int port = pSocket.getPort();
        Verbindung v = new Verbindung();
        v.socket = pSocket;
        v.aus = new OutputStreamWriter(pSocket.getOutputStream(), StandardCharsets.UTF_8);
        verbindungen.put(ip + ":" + port, v);
        synchronized (this) {
            processNewConnection(ip, port);
        }

        BufferedReader leser = new BufferedReader(new InputStreamReader(pSocket.getInputStream(), StandardCharsets.UTF_8));
        new Thread(() -> {
            try {
                String zeile = leser.readLine();
                while (zeile != null) {
                    synchronized (this) {
                        processMessage(ip, port, zeile);
                    }
                    zeile = leser.readLine();
                }
            } catch (IOException e) {
                // Verbindung abgebrochen
            }
            // Ein Client, der selbst trennt, wird vergessen und wie beim Schliessen gemeldet
            if (verbindungen.remove(ip + ":" + port) != null) {
                synchronized (this) {
                    processClosingConnection(ip, port);
                }
            }
        }).start();
    }

    public synchronized void send(String pClientIP, int pClientPort, String pMessage) {
        Verbindung v = verbindungen.get(pClientIP + ":" + pClientPort);
        if (v != null) {
            schreiben(v, pMessage);
        }
    }

    public synchronized void sendToAll(String pMessage) {
        for (Verbindung v : verbindungen.values()) {
            schreiben(v, pMessage);
        }
    }

    private void schreiben(Verbindung pVerbindung, String pMessage) {
        try {
            pVerbindung.aus.write(pMessage + "\n");
            pVerbindung.aus.flush();
        } catch (IOException e) {
            System.out.println("Senden fehlgeschlagen: " + e.getMessage());
        }
    }

    public synchronized void closeConnection(String pClientIP, int pClientPort) {
        processClosingConnection(pClientIP, pClientPort);
        Verbindung v = verbindungen.remove(pClientIP + ":" + pClientPort);
        if (v != null) {
            try {
                v.socket.close();
            } catch (IOException e) {
                // schon geschlossen
            }
        }
    }

    public abstract void processNewConnection(String pClientIP, int pClientPort);

    public abstract void processMessage(String pClientIP, int pClientPort, String pMessage);

    public abstract void processClosingConnection(String pClientIP, int pClientPort);

} // end of public abstract class Server
