package pl.renrezo;

/**
 * Told when data shown by the implementer changed on the server, e.g. after a replacement was
 * chosen.
 */
public interface OnDataChanged {

    void OnDataChanged();

}
