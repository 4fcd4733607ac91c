/*
 * Tests MyServer over real TCP sockets, with each client bound to its own loopback address
 * 127.0.0.n so the server sees a different IP for each player. @BeforeEach starts a fresh server
 * on a free port, stored in the shared fields server and port. Tests send line commands such as
 * ANMELDEN, SENDEN and ABMELDEN, then check the STATUS and LISTE lines that come back.
 * anzahlSpieler counts players while the server's reader threads may be changing the list, so it
 * locks the server first.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Spielt mit echten Sockets gegen MyServer; jeder Client hat seine eigene Loopback-Adresse.
 */
public class MyServerTest {

    private MyServer server;
    private int port;

    // Ein Spieler-Client, gebunden an 127.0.0.pNummer
    private static class Client {
        Socket socket;
        BufferedReader ein;
        Writer aus;

        Client(int pPort, int pNummer) throws IOException {
            // Binding the local end to 127.0.0.pNummer gives each client a distinct source IP, and
            // local port 0 lets the system pick the port.
            socket = new Socket(InetAddress.getLoopbackAddress(), pPort, InetAddress.getByName("127.0.0." + pNummer), 0);
            // With a 5000 ms timeout, readLine throws SocketTimeoutException instead of blocking
            // the test forever when an expected line never arrives.
            socket.setSoTimeout(5000);
            ein = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            aus = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        void senden(String pZeile) throws IOException {
            aus.write(pZeile + "\n");
            aus.flush();
        }

        String lesen() throws IOException {
            return ein.readLine();
        }

        // Liest, bis eine Zeile mit pAnfang beginnt, und gibt sie zurueck
        String lesenBis(String pAnfang) throws IOException {
            String zeile = ein.readLine();
            // Lines that do not match are discarded. At end of stream zeile becomes null, and
            // startsWith then throws NullPointerException.
            while (!zeile.startsWith(pAnfang)) {
                zeile = ein.readLine();
            }
            return zeile;
        }
    }

    @BeforeEach
    void starten() throws IOException {
        // Binds to port 0 to get a free port and closes that socket again before MyServer binds
        // the same port.
        try (ServerSocket frei = new ServerSocket(0)) {
            port = frei.getLocalPort();
        }
        server = new MyServer(port);
    }

    // Meldet pName von 127.0.0.pNummer an und liest die Antworten darauf
    private Client anmelden(int pNummer, String pName) throws IOException {
        Client c = new Client(port, pNummer);
        c.senden("ANMELDEN:" + pName);
        // Reads only up to the STATUS reply. The LISTE broadcast that follows stays unread, so
        // callers skip it with lesenBis or read it explicitly.
        c.lesenBis("STATUS:Angemeldet!");
        return c;
    }

    @Test
    void startenAufPort1234() throws IOException {
        // main is expected to start a server on the fixed port 1234, independent of the port
        // chosen in @BeforeEach.
        SSPFWES.main(new String[0]);
        Client c = new Client(1234, 2);
        c.senden("ANMELDEN:Anna");
        assertEquals("STATUS:Angemeldet!", c.lesen());
    }

    @Test
    void anmelden() throws IOException {
        Client anna = new Client(port, 2);
        anna.senden("ANMELDEN:Anna");
        assertEquals("STATUS:Angemeldet!", anna.lesen());
        // Each entry has the form "Name (points):". Here Anna has 0 points.
        assertEquals("LISTE:Anna (0):", anna.lesen());

        anmelden(3, "Ben");
        assertEquals("LISTE:Anna (0):Ben (0):", anna.lesen());

        // Zweite Anmeldung von derselben Adresse bleibt ohne Antwort
        anna.senden("ANMELDEN:Anna2");
        // The second ANMELDEN gets no reply, so the next line read is the answer to HALLO.
        anna.senden("HALLO:Welt");
        assertEquals("STATUS:Ungültiger Befehl", anna.lesen());
        assertEquals(2, anzahlSpieler());

        // Ohne Namen wird mit leerem Namen angemeldet
        Client ohneName = new Client(port, 4);
        ohneName.senden("ANMELDEN");
        assertEquals("STATUS:Angemeldet!", ohneName.lesen());
    }

    @Test
    void waehlen() throws IOException {
        Client anna = anmelden(2, "Anna");
        Client ben = anmelden(3, "Ben");
        anna.senden("SENDEN:Spock");
        assertEquals("STATUS:Warten ...", anna.lesenBis("STATUS:"));
        // The " x" after Anna marks a player who has already chosen.
        assertEquals("LISTE:Anna (0) x:Ben (0):", anna.lesen());

        // Ohne Doppelpunkt zaehlt die Wahl als leer
        ben.senden("SENDEN");
        assertEquals("STATUS:Warten ...", ben.lesenBis("STATUS:"));
    }

    @Test
    void rundeAuswerten() throws IOException {
        Client anna = anmelden(2, "Anna");
        Client ben = anmelden(3, "Ben");
        Client cem = anmelden(4, "Cem");
        anna.senden("SENDEN:Spock");
        anna.lesenBis("STATUS:Warten");
        ben.senden("SENDEN:Schere");
        ben.lesenBis("STATUS:Warten");
        cem.senden("SENDEN:Stein");

        Client[] alle = {anna, ben, cem};
        // Expected per client: Anna (Spock) 2, Ben (Schere) 0, Cem (Stein) 1. The LISTE lines
        // below are ordered by ascending points: Ben 0, Cem 1, Anna 2.
        int[] punkte = {2, 0, 1};
        for (int i = 0; i < alle.length; i++) {
            // "STATUS: " with a space matches only the round result and not "STATUS:Warten ...".
            assertEquals("STATUS: " + punkte[i] + " Punkte in dieser Runde.", alle[i].lesenBis("STATUS: "));
            assertEquals("LISTE:Ben (0):Cem (1):Anna (2):", alle[i].lesen());
        }
    }

    @Test
    void jedeWahlSchlaegtDreiAndere() throws IOException {
        // Each player's name equals their choice, and every player is expected to score exactly 3.
        String[] wahlen = {"Schere", "Stein", "Papier", "Feuer", "Wasser", "Echse", "Spock"};
        Client[] alle = new Client[wahlen.length];
        for (int i = 0; i < wahlen.length; i++) {
            alle[i] = anmelden(2 + i, wahlen[i]);
        }
        for (int i = 0; i < wahlen.length; i++) {
            alle[i].senden("SENDEN:" + wahlen[i]);
            // Waiting for each client's STATUS reply keeps the choices arriving in array order.
            alle[i].lesenBis("STATUS:");
        }
        for (int i = 0; i < wahlen.length; i++) {
            assertEquals("STATUS: 3 Punkte in dieser Runde.", alle[i].lesenBis("STATUS: "), wahlen[i]);
        }
    }

    @Test
    void abmelden() throws IOException, InterruptedException {
        Client anna = anmelden(2, "Anna");
        Client ben = anmelden(3, "Ben");
        anna.lesenBis("LISTE:Anna (0):Ben (0):");

        ben.senden("ABMELDEN:Ben");
        assertEquals("STATUS:Abgemeldet!", ben.lesenBis("STATUS:"));
        assertEquals("LISTE:", ben.lesen());
        // null means the server closed the connection after ABMELDEN.
        assertNull(ben.lesen());
        assertEquals("LISTE:Anna (0):", anna.lesen());

        // Wer ohne ABMELDEN trennt, wird ebenfalls entfernt, und die Runde wird gewertet
        Client cem = anmelden(4, "Cem");
        cem.socket.close();
        // Polls at most 50 × 100 ms = 5 s until the server's reader thread has noticed the close
        // and removed Cem.
        for (int i = 0; i < 50 && anzahlSpieler() > 1; i++) {
            Thread.sleep(100);
        }
        anna.senden("SENDEN:Stein");
        // With Anna as the only player left, her choice completes the round, and she scores 0.
        assertEquals("STATUS: 0 Punkte in dieser Runde.", anna.lesenBis("STATUS: "));
    }

    @Test
    void unbekannterBefehl() throws IOException {
        Client c = new Client(port, 2);
        c.senden("HALLO:Welt");
        assertEquals("STATUS:Ungültiger Befehl", c.lesen());
        // Ohne Doppelpunkt: Antwort, und der Client wird weiter gelesen
        c.senden("HALLO");
        assertEquals("STATUS:Ungültiger Befehl", c.lesen());
        c.senden("ANMELDEN:Anna");
        assertEquals("STATUS:Angemeldet!", c.lesen());
    }

    @Test
    void aufrufeDesServers() throws IOException {
        Client anna = anmelden(2, "Anna");
        Client ben = anmelden(3, "Ben");
        anna.lesenBis("LISTE:Anna (0):Ben (0):");

        server.statusAnAlleSenden("Neue Runde");
        assertEquals("STATUS:Neue Runde", anna.lesen());
        assertEquals("STATUS:Neue Runde", ben.lesenBis("STATUS:Neue"));

        List<Spieler> liste = server.gibSpielerliste();
        liste.toFirst();
        assertEquals("Anna", liste.getContent().getName());
        liste.next();
        assertEquals("Ben", liste.getContent().getName());
    }

    private int anzahlSpieler() {
        // Server runs its process... calls synchronized on the server object, so holding the same
        // monitor keeps the list from changing mid-count.
        synchronized (server) {
            List<Spieler> liste = server.gibSpielerliste();
            int n = 0;
            // Iterating moves the list's current-element pointer, which the server shares.
            for (liste.toFirst(); liste.hasAccess(); liste.next()) {
                n++;
            }
            return n;
        }
    }

} // end of public class MyServerTest
