import java.net.InetAddress;
import java.net.UnknownHostException;

public class MyServer extends Server {

    private List<Spieler> clients;

    public MyServer(int pPortnummer) {
        super(pPortnummer);

        clients = new List<Spieler>();

        // IP Adresse des Servers am Bildschirm anzeigen
        try {
            System.out.println("Serveradresse: " + InetAddress.getLocalHost().getHostAddress());
        } catch (UnknownHostException e) {
            System.out.println("Serveradresse: IP Adresse unbekannt");
        }

    } // end of public MyServer(int)

    @Override
    public void processNewConnection(String pClientIP, int pClientPort) {
        // Wird aufgerufen, wenn sich ein neuer Client verbindet
        // pClientIP .. IP Adresse des Clients
        // pClientPort .. Der Port des Clients über den die Verbindung aufgebaut wurde

    } // end of public void processNewConnection(String, int)

    @Override
    public void processMessage(String pClientIP, int pClientPort, String pMessage) {
        // Wird aufgerufen, wenn eine Nachricht vom Client ankommt
        // pClientIP .. IP Adresse des Clients
        // pClientPort .. Der Port des Clients
        // pMessage .. Die angekommene Nachricht

        // Nachricht anhand des Kommandos teilen
        String[] nachrichtTeil = (pMessage + ":").split(":", -1);

        // The message is split at every colon, so the command sits in part 0 and its argument in
        // part 1; the appended colon makes part 1 empty when no argument follows the command.
        if (nachrichtTeil[0].equals("SENDEN")) {
            // Spieler soll eine Wahl an Server senden

            clients.toFirst();
            // The whole list is walked without stopping, so every entry with this IP stores the
            // same choice; players are told apart by IP alone, not by port.
            while (clients.hasAccess()) {
                if (clients.getContent().getClientIP().equals(pClientIP)) {
                    // Wahl des Spielers speichern und markieren, dass er gesendet hat
                    clients.getContent().setTipp(nachrichtTeil[1]);
                    clients.getContent().setHatGetippt(true);
                    System.out.println("Tipp von " + clients.getContent().getName() + " erhalten");
                }
                clients.next();
            } // end of while

            // Dem Spieler mitteilen, dass er warten muss
            send(pClientIP, pClientPort, "STATUS:Warten ...");

            // Aktuelle Liste an alle senden
            spielerListeAnAlleSenden();

            // The round is scored only once no player is still waiting to choose; with an empty
            // list this check is true.
            if (habenAlleGetippt()) {
                werteAus();
            }
        } else if (nachrichtTeil[0].equals("ANMELDEN")) {
            // Spieler soll in Liste aufgenommen werden

            // zunächst Prüfen ob Client schon in Liste
            clients.toFirst();
            boolean vorhanden = false;
            // Only the IP is compared, so a second client from the same address is ignored and
            // gets no reply.
            while (clients.hasAccess()) {
                if (clients.getContent().getClientIP().equals(pClientIP)) {
                    vorhanden = true;
                }
                clients.next();
            }

            if (!vorhanden) {
                clients.append(new Spieler(pClientIP, pClientPort, nachrichtTeil[1]));

                System.out.println("Neuer Spieler: " + nachrichtTeil[1]);
                send(pClientIP, pClientPort, "STATUS:Angemeldet!");

                // Liste an Alle senden
                spielerListeAnAlleSenden();
            }
        } else if (nachrichtTeil[0].equals("ABMELDEN")) {
            // Spieler soll aus Liste entfernt werden

            clients.toFirst();
            // closeConnection() already takes every player with this IP out of the list (see
            // processClosingConnection), so afterwards the cursor has no access and the loop ends.
            while (clients.hasAccess()) {
                if (clients.getContent().getClientIP().equals(pClientIP)) {
                    // Aus der Liste nehmen
                    closeConnection(pClientIP, pClientPort);
                    clients.remove();

                    System.out.println("Spieler " + nachrichtTeil[1] + " hat sich abgemeldet");

                    // Liste neu senden
                    spielerListeAnAlleSenden();
                }
                clients.next();
            } // end of while

        } else {
            send(pClientIP, pClientPort, "STATUS:Ungültiger Befehl");
            System.out.println("Ungültiger Befehl von " + pClientIP);
        }

    } // end of public void processMessage(String, int, String)

    @Override
    public void processClosingConnection(String pClientIP, int pClientPort) {
        // Wird aufgerufen, wenn sich ein Client abmelden möchte oder die Verbindung trennt
        // pClientIP .. IP Adresse des Clients
        // pClientPort .. Der Port des Clients

        send(pClientIP, pClientPort, "STATUS:Abgemeldet!");

        // Liste wieder leeren
        send(pClientIP, pClientPort, "LISTE:");

        // Spieler aus der Liste nehmen, damit die nächsten Runden nicht auf ihn warten
        clients.toFirst();
        while (clients.hasAccess()) {
            if (clients.getContent().getClientIP().equals(pClientIP)) {
                clients.remove();
            } else {
                clients.next();
            }
        } // end of while

    } // end of public void processClosingConnection(String, int)

    public List<Spieler> gibSpielerliste() {
        return clients;
    }

    /**
     * Texts are sent with the prefix STATUS:, the same format the single-player replies use.
     */
    public void statusAnAlleSenden(String pText) {
        sendToAll("STATUS:" + pText);
    }

    public void spielerListeAnAlleSenden() {
        String tmp = "";
        String tmpTipped = "";

        // Strings zusammenbauen und an alle senden
        clients.toFirst();
        while (clients.hasAccess()) {
            if (clients.getContent().getHatGetippt()) {
                tmpTipped = " x";
            } else {
                tmpTipped = "";
            }
            // Each entry ends with a colon, e.g. "Anna (3) x:Ben (1):", so the receiver can split
            // the list the same way the server splits commands; " x" marks a player who has
            // already chosen.
            tmp = tmp + clients.getContent().getName() + " (" + clients.getContent().getPunkte() + ")" + tmpTipped + ":";
            clients.next();
        }

        sendToAll("LISTE:" + tmp);
    }

    public boolean habenAlleGetippt() {
        // Starts as true, so an empty list counts as everyone having chosen.
        boolean b = true;

        clients.toFirst();
        while (clients.hasAccess()) {
            if (clients.getContent().getHatGetippt() == false) {
                b = false;
            }
            clients.next();
        }

        return b;
    }

    public void werteAus() {
        System.out.println("Auswertung erfolgt.");

        // A second list is needed because clients and tmpList each keep their own cursor; nesting
        // two walks over one list would move the outer position.
        List<Spieler> tmpList = new List<Spieler>();

        // Kopie der Liste erstellen
        clients.toFirst();
        while (clients.hasAccess()) {
            tmpList.append(clients.getContent());
            clients.next();
        }

        clients.toFirst();
        while (clients.hasAccess()) {
            // jeden Spieler gegen andere spielen lassen
            tmpList.toFirst();
            int pkt = 0;

            while (tmpList.hasAccess()) {

                // Each player is also compared with himself, which never wins because no rule
                // pairs a choice with itself.
                if (hatDuellGewonnen(clients.getContent().getTipp(), tmpList.getContent().getTipp())) {
                    // Points are added at once, but the sort only reads them after every player
                    // has been scored.
                    clients.getContent().erhoehePunkte();
                    pkt++;
                }

                tmpList.next();
            }

            // Dem Spieler senden, wieviel Punkte er in dieser Runde erreicht hat
            send(clients.getContent().getClientIP(), clients.getContent().getClientPort(), "STATUS: " + pkt + " Punkte in dieser Runde.");

            // Status des Spielers wieder auf ungetippt setzen
            clients.getContent().setHatGetippt(false);

            // The choice itself is not cleared, only the flag, so the next round waits for new
            // choices.
            clients.next();
        } // end of while

        // Sortieren der Liste nach Punkten
        sortiereNachPunkten();

        // Aktuelle Liste anzeigen
        spielerListeAnAlleSenden();

    }

    /**
     * Seven choices, each beating exactly three others; any text not listed, including the empty
     * starting choice, never wins.
     */
    private boolean hatDuellGewonnen(String pErster, String pZweiter) {
        // pErster ... Tipp des bewerteten Spielers (1)
        // pZweiter ... Tipp des Gegners (2)
        // return ... true, wenn (1) gewinnt, sonst false

        // Alle Regeln von SSPFWES

        boolean b = false;

        if (pErster.equals("Spock") && (pZweiter.equals("Schere"))) {
            b = true;
        }
        if (pErster.equals("Spock") && (pZweiter.equals("Stein"))) {
            b = true;
        }
        if (pErster.equals("Spock") && (pZweiter.equals("Wasser"))) {
            b = true;
        }
        if (pErster.equals("Echse") && (pZweiter.equals("Spock"))) {
            b = true;
        }
        if (pErster.equals("Echse") && (pZweiter.equals("Wasser"))) {
            b = true;
        }
        if (pErster.equals("Echse") && (pZweiter.equals("Papier"))) {
            b = true;
        }
        if (pErster.equals("Papier") && (pZweiter.equals("Spock"))) {
            b = true;
        }
        if (pErster.equals("Papier") && (pZweiter.equals("Stein"))) {
            b = true;
        }
        if (pErster.equals("Papier") && (pZweiter.equals("Wasser"))) {
            b = true;
        }
        if (pErster.equals("Wasser") && (pZweiter.equals("Schere"))) {
            b = true;
        }
        if (pErster.equals("Wasser") && (pZweiter.equals("Stein"))) {
            b = true;
        }
        if (pErster.equals("Wasser") && (pZweiter.equals("Feuer"))) {
            b = true;
        }
        if (pErster.equals("Feuer") && (pZweiter.equals("Papier"))) {
            b = true;
        }
        if (pErster.equals("Feuer") && (pZweiter.equals("Echse"))) {
            b = true;
        }
        if (pErster.equals("Feuer") && (pZweiter.equals("Spock"))) {
            b = true;
        }
        if (pErster.equals("Stein") && (pZweiter.equals("Feuer"))) {
            b = true;
        }
        if (pErster.equals("Stein") && (pZweiter.equals("Echse"))) {
            b = true;
        }
        if (pErster.equals("Stein") && (pZweiter.equals("Schere"))) {
            b = true;
        }
        if (pErster.equals("Schere") && (pZweiter.equals("Echse"))) {
            b = true;
        }
        if (pErster.equals("Schere") && (pZweiter.equals("Papier"))) {
            b = true;
        }
        if (pErster.equals("Schere") && (pZweiter.equals("Feuer"))) {
            b = true;
        }

        return b;
    }

    /**
     * Insertion sort into a new list, ascending by points; players with equal points end up in
     * reverse of their earlier order.
     */
    private void sortiereNachPunkten() {
        List<Spieler> sortierteListe = new List<Spieler>();
        Spieler akt;

        while (!clients.isEmpty()) {
            clients.toFirst();
            akt = clients.getContent();

            sortierteListe.toFirst();
            // Stops at the first entry with at least as many points, so akt is inserted before it.
            while (sortierteListe.hasAccess() && sortierteListe.getContent().getPunkte() < akt.getPunkte()) {
                // Weitersuchen falls nötig
                sortierteListe.next();
            }

            // insert() places akt before the current entry; without access the end was reached and
            // append() is used.
            if (sortierteListe.hasAccess()) {
                sortierteListe.insert(akt);
            } else {
                sortierteListe.append(akt);
            }

            clients.remove();
        }

        // Liste ersetzen
        clients = sortierteListe;

    }


} // end of public class MyServer
