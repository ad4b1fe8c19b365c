/*
 * Represents a generic type built at runtime, e.g. raw List.class with arguments {String.class}
 * standing for List<String>, for code that expects a ParameterizedType.
 */
package app.net.type;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ParameterizedTypeImpl implements ParameterizedType
{
    public final Class rawType;

    public final Type[] typeArguments;

    public ParameterizedTypeImpl(Class raw, Type[] args)
    {
        rawType = raw;
        // A null argument array becomes empty; a given array is kept and returned as is, without
        // copying.
        typeArguments = args == null ? new Type[0] : args;
    }

    @Override public Type[] getActualTypeArguments()
    {
        return typeArguments;
    }

    @Override public Type getOwnerType()
    {
        // A null owner marks the type as top-level rather than nested in another class.
        return null;
    }

    @Override public Type getRawType()
    {
        return rawType;
    }

}
