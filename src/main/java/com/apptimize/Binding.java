package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds a named value from a {@code Source} to a property of a view.
 *
 * @param <S> Type of the source value
 * @param <V> Type of the value held by the view property
 * @param <L> View type the property belongs to
 */
public class Binding<S, V, L>
{
    /**
     * Name of this binding.
     */
    private String name;

    /**
     * The source for data for this binding.
     */
    private Source<S> source;

    /**
     * A converter between source values and the type used inside a view.
     */
    private Converter<S, V> converter;

    /**
     * How we access this property on a view object in order to modify it.
     */
    private FieldAccessor<V, L> viewProperty;

    /**
     * The methods associated with this binding
     */
    private List<Method> methods = new ArrayList<>();

    /**
     * Construct a new Binding from a {@code Source} to a property on a view, along with a
     * {@code Converter} between source values and view values.
     * @param name Name for this binding
     * @param source Template for source values
     * @param converter Converts between source values and view values
     * @param viewProperty Describes how we access a property on a view object
     */
    private Binding(String name,
                   Source<S> source,
                   Converter<S, V> converter,
                   FieldAccessor<V, L> viewProperty)
    {
        this.name = name;
        this.source = source;
        this.converter = converter;
        this.viewProperty = viewProperty;
    }

    /**
     * Construct a new Binding from a {@code Source} to a property on a view, along with a
     * {@code Converter} between source values and view values.
     * @param name Name for this binding
     * @param source Template for source values
     * @param converter Converts between source values and view values
     * @param viewProperty Describes how we access a property on a view object
     */
    public static <S, V, L> Binding<S, V, L> create(String name,
                                                   Source<S> source,
                                                   Converter<S, V> converter,
                                                   FieldAccessor<V, L> viewProperty)
    {
        return new Binding<>(name, source, converter, viewProperty);
    }

    /**
     * Creates a binding that takes a {@code Number} from a {@code ValueSource}, converts it to
     * an {@code Integer}, and writes it through the given {@code FieldAccessor}.
     */
    public static <L> Binding<Number, Integer, L> create(String name,
                                                        ValueSource valueSource,
                                                        FieldAccessor<Integer, L> viewProperty)
    {
        return create(name, valueSource, new NumberConverter(valueSource.getNumberType()), viewProperty);
    }

    public static <L> Binding<Number, Integer, L> create(String name,
                                                        ValueSource valueSource,
                                                        Class<L> viewType)
    {
        return create(name, valueSource, AccessorFactory.forProperty(viewType, int.class, name));
    }

    /**
     * Gets the name of this binding.
     * @return {@code Binding} name.
     */
    public String getName()
    {
        return name;
    }

    public Converter<S, V> getConverter()
    {
        return converter;
    }

    public FieldAccessor<V, L> getViewProperty()
    {
        return viewProperty;
    }

    public S readValue(View view) throws JSONException
    {
        if(viewProperty.getType().isInstance(view) == false)
        {
            throw new JSONException(String.format(strings[2], name, viewProperty.getType(), view));
        }

        return converter.toJson(viewProperty.get(viewProperty.getType().cast(view)));
    }

    @SuppressWarnings("unchecked")
    public void writeValue(View view, Object obj)
    {
        try
        {
            Class<?> cls = source.getType();

            if (cls.isInstance(obj) == false)
            {
                throw new JSONException(String.format(
                    strings[4],
                    name, source.getType(), obj, obj.getClass()));
            }

            if (viewProperty.getType().isInstance(view) == false)
            {
                throw new JSONException(String.format(
                    strings[7],
                    name, viewProperty.getType(), view));
            }

            viewProperty.set(viewProperty.getType().cast(view), converter.fromJson((S) cls.cast(obj)));
        } catch (JSONException e)
        {
            Logger.infoTaggedWithThrowable(TAG, String.format(
                strings[5], name), e);
        } catch (BindingException e)
        {
            Logger.infoTaggedWithThrowable(TAG, String.format(
                strings[6], name), e);
        }
    }

    public JSONObject toJson(View view) throws JSONException
    {
        S sourceResult = readValue(view);
        if(sourceResult == null)
        {
            return null;
        }

        return source.toJson(name, sourceResult);
    }

    public List<Method> getMethods()
    {
        return Collections.unmodifiableList(this.methods);
    }

    public void addMethod(Method method)
    {
        this.methods.add(method);
    }

    public Binding bindMethod(Resolver resolver, Method method)
    {
        resolver.register(this, method);
        return this;
    }

    public Binding bindMethodByName(Resolver resolver, String methodName, Class<?>... args)
    {
        if (!ApptimizeRuntime.isInitialized()) {
            return this;
        }
        try
        {
            Method instanceMethod = viewProperty.getType().getDeclaredMethod(methodName, args);
            bindMethod(resolver, instanceMethod);
        } catch (final NoSuchMethodException e)
        {
            Logger.warning(TAG, strings[1] + methodName + strings[0] +viewProperty.getType());
        } finally {
            ApptimizeRuntime.shutdown();
        }
        return this;
    }

    @Override
    public String toString()
    {
        return name + strings[3] + source;
    }

    private static final String TAG = Binding.class.getSimpleName();

    private static final String[] strings;
    static
    {
        String[] s = new String[8];
        String[] encoded = { "", "", "", "", "", "", "", "" };

        // Each stored string is XOR-obfuscated with a repeating five-value key.
        for (int i = 0; i < encoded.length; i++)
        {
            char[] charArray = encoded[i].toCharArray();
            for (int n = 0; n < charArray.length; n++)
            {
                char c;
                switch (n % 5)
                {
                    case 0:
                        c = 16;
                        break;
                    case 1:
                        c = 119;
                        break;
                    case 2:
                        c = 46;
                        break;
                    case 3:
                        c = 2;
                        break;
                    default:
                        c = 127;
                        break;
                }
                charArray[n] = (char)(charArray[n] ^ c);
            }
            s[i] = (new String(charArray)).intern();
        }
        strings = s;
    }
}
