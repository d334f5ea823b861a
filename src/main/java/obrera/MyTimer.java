package obrera;

public class MyTimer {

    private long tempsDepart;
    private long tempsFin;

    /**
     * Timing begins at construction, so calling start() again only resets the starting point.
     */
    public MyTimer() {
        start();
    }

    public void start() {
        tempsDepart = System.currentTimeMillis();
    }

    public void stop() {
        tempsFin = System.currentTimeMillis();
    }

    /**
     * Integer division truncates leftover milliseconds; for example, 3725000 ms becomes 3725 s,
     * giving h=1, m=2, s=5 and "01h02m05s".
     */
    public String getDuree() {
        long diff = (tempsFin - tempsDepart);

        // conversion en secondes
        diff = diff / 1000;

        long h = diff / 3600;
        long m = (diff % 3600) / 60;
        long s = diff - (h * 3600) - (m * 60);

        // Each part is padded to two digits only when below 10, so 100 or more hours print in
        // full.
        String result = ((h < 10 ? "0" + h : h) + "h"
                          + (m < 10 ? "0" + m : m) + "m"
                          + (s < 10 ? "0" + s : s) + "s");

        return result;
    }
}
