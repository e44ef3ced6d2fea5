package tool;

/**
 * Process-wide value held in memory only. StartUpActivity sets it to 1; after the process has been
 * recreated it reads 0 again, which tells the screens to start over.
 */
public final class SharedCounter {
    private static final SharedCounter instance = new SharedCounter();

    private volatile int value = 0;

    private SharedCounter() {
    }

    public static SharedCounter getInstance() {
        return instance;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
