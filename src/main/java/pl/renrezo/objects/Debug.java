/*
 * Holds a single debug on/off flag behind a getter and setter.
 */
package pl.renrezo.objects;

public class Debug {
    private boolean debug;

    public boolean getDebug(){
        return debug;
    }
    public void setDebug(boolean debug){
        this.debug = debug;
    }
}
