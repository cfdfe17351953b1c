/*
 * Counts tone requests without making sound. It is a Java Sound MixerProvider whose one mixer, a
 * dynamic proxy, offers source data lines and adds one to tones for each line handed out. The
 * lines are proxies too and swallow writes. Every other call on either proxy gets a zero, false,
 * empty array or null from empty().
 */
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Test helper: a Java Sound mixer that counts the lines MicroEmulator's Manager.playTone asks for,
 * one a tone, and plays nothing.
 */
public class ToneCounter extends MixerProvider {
    static int tones;

    /**
     * Mixer.Info's constructor is protected, hence the empty anonymous subclass.
     */
    private static final Mixer.Info INFO = new Mixer.Info("tone counter", "tests", "", "1") {
    };

    private static final Mixer MIXER = (Mixer) Proxy.newProxyInstance(Mixer.class.getClassLoader(),
            new Class[] {Mixer.class}, new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) {
                    String name = method.getName();
                    if (name.equals("getMixerInfo"))
                        return INFO;
                    if (name.equals("isLineSupported"))
                        return ((Line.Info) args[0]).getLineClass() == SourceDataLine.class;
                    if (name.equals("getMaxLines"))
                        return AudioSystem.NOT_SPECIFIED;
                    if (name.equals("getLine")) {
                        // Each getLine counts as one tone; tests read tones before and after an
                        // action and compare.
                        tones++;
                        return silentLine();
                    }
                    return empty(method);
                }
            });

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    /**
     * Every info gets the same mixer.
     */
    public Mixer getMixer(Mixer.Info info) {
        return MIXER;
    }

    private static SourceDataLine silentLine() {
        return (SourceDataLine) Proxy.newProxyInstance(SourceDataLine.class.getClassLoader(),
                new Class[] {SourceDataLine.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // write returns its length argument, so callers see every byte as written.
                        if (method.getName().equals("write"))
                            return args[2];
                        return empty(method);
                    }
                });
    }

    /**
     * Zero values for the primitive return types handled here, an empty array for array types,
     * null otherwise.
     */
    private static Object empty(Method method) {
        Class<?> type = method.getReturnType();
        if (type == boolean.class)
            return false;
        if (type == int.class)
            return 0;
        if (type == long.class)
            return 0L;
        if (type == float.class)
            return 0f;
        if (type.isArray())
            return java.lang.reflect.Array.newInstance(type.getComponentType(), 0);
        return null;
    }
}
