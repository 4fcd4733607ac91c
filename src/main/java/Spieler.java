/**
 * One logged-in player with the IP and port it logged in from; players are told apart by IP.
 */
public class Spieler {

    private String clientIP; // IP Adresse des Clients
    private int clientPort; // Der Port des Clients ueber den Verbindung aufgebaut wurde

    private String name;
    private int punkte;
    private String tipp;
    private boolean hatGetippt;

    public Spieler(String pClientIP, int pPort, String pName) {
        this.clientIP = pClientIP;
        this.clientPort = pPort;

        name = pName;
        punkte = 0;
        // Starts empty so a new player wins no duel before choosing a move.
        tipp = "";
        hatGetippt = false;
    }

    public String getName() {
        return name;
    }

    public String getClientIP() {
        return clientIP;
    }

    public int getClientPort() {
        return clientPort;
    }

    public int getPunkte() {
        return punkte;
    }

    /**
     * Called once for each opponent beaten in a round.
     */
    public void erhoehePunkte() {
        punkte = punkte + 1;
    }

    public void setTipp(String pWahl) {
        tipp = pWahl;
    }

    public String getTipp() {
        return tipp;
    }

    public void setHatGetippt(boolean pHatGetippt) {
        hatGetippt = pHatGetippt;
    }

    public boolean getHatGetippt() {
        return hatGetippt;
    }

} // end of public class Spieler
