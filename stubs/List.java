/**
 * Ersatz (Stand-in) fuer die Klasse List der Kursbibliothek: eine einfach verkettete Liste mit
 * einem Zeiger auf das aktuelle Element. Nur die Methoden, die MyServer aufruft.
 */
public class List<ContentType> {

    private class Knoten {
        ContentType inhalt;
        Knoten naechster;

        Knoten(ContentType pInhalt, Knoten pNaechster) {
            inhalt = pInhalt;
            naechster = pNaechster;
        }
    }

    private Knoten erster;
    private Knoten letzter;
    private Knoten aktuell;

    public boolean isEmpty() {
        return erster == null;
    }

    public boolean hasAccess() {
        return aktuell != null;
    }

    public void toFirst() {
        aktuell = erster;
    }

    public void next() {
        if (aktuell != null) {
            aktuell = aktuell.naechster;
        }
    }

    public ContentType getContent() {
        if (aktuell == null) {
            return null;
        }
        return aktuell.inhalt;
    }

    // Haengt hinten an; das aktuelle Element bleibt dasselbe
    public void append(ContentType pContent) {
        Knoten neu = new Knoten(pContent, null);
        if (erster == null) {
            erster = neu;
        } else {
            letzter.naechster = neu;
        }
        letzter = neu;
    }

    // Fuegt vor dem aktuellen Element ein; das aktuelle Element bleibt dasselbe
    public void insert(ContentType pContent) {
        // Without a current element this stub never inserts, not even into an empty list as the
        // course List does. It also stores null.
        if (aktuell != null) {
            Knoten neu = new Knoten(pContent, aktuell);
            Knoten vorher = gibVorgaenger(aktuell);
            if (vorher == null) {
                erster = neu;
            } else {
                vorher.naechster = neu;
            }
        }
    }

    // Entfernt das aktuelle Element; danach ist das folgende Element das aktuelle
    public void remove() {
        if (aktuell != null) {
            Knoten vorher = gibVorgaenger(aktuell);
            if (vorher == null) {
                erster = aktuell.naechster;
            } else {
                vorher.naechster = aktuell.naechster;
            }
            if (aktuell == letzter) {
                letzter = vorher;
            }
            aktuell = aktuell.naechster;
        }
    }

    private Knoten gibVorgaenger(Knoten pKnoten) {
        if (pKnoten == erster) {
            return null;
        }
        Knoten k = erster;
        while (k.naechster != pKnoten) {
            k = k.naechster;
        }
        return k;
    }

} // end of public class List
