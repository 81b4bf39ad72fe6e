// Plain stand-in for net.minecraftforge.common.capabilities.CapabilityToken, written for this project.
package net.minecraftforge.common.capabilities;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/** Subclassed anonymously so that the type argument T can be read back. */
public abstract class CapabilityToken<T> {
    protected final String getType() {
        Type t = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        if (t instanceof ParameterizedType p) {
            t = p.getRawType();
        }
        return ((Class<?>) t).getName();
    }
}
