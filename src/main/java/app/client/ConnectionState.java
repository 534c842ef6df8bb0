/*
 * Holds one shared on/off connection flag. The instance is created on the first getInstance call,
 * and the flag reads false until setEnabled changes it.
 */
package app.client;

public class ConnectionState {

    private static ConnectionState instance;

    boolean enabled = false ;

    public static ConnectionState getInstance() {
        if (instance == null)
            instance = new ConnectionState();

        return instance;
    }

    public void setEnabled(boolean value){
        this.enabled = value ;
    }

    public boolean isEnabled() {
        return this.enabled ;
    }
}
