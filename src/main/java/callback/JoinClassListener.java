package callback;

/**
 * Implemented by a screen hosting a ranking fragment, which asks it to start joining a class by
 * class code.
 */
public interface JoinClassListener {
    void joinClassByClassCode();
}
