public class SSPFWES 
{
    /**
     * Creating MyServer opens port 1234; the program keeps running on the server.
     */
    public static void main(String[] args) 
    {
        // Klasse MyServer erzeugen, die den eigentlichen Server enthält
        // und den Port 1234 offnen
        new MyServer(1234);
        
    }
    
}
