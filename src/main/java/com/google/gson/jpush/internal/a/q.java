/*
 * Builds the reflective adapter for ordinary classes: a(...) returns null for primitive raw types,
 * otherwise takes a constructor object from constructorConstructor and pairs it in an s with the
 * map from getBoundFields. getBoundFields walks from the requested class up through each
 * superclass until Object. It keeps every declared field that either includeField check accepts
 * and registers one r per name from getFieldNames. Names keep discovery order, subclass fields
 * first, and a name used twice anywhere in the hierarchy aborts with IllegalArgumentException.
 */
package com.google.gson.jpush.internal.a;

import com.google.gson.jpush.al;
import com.google.gson.jpush.am;
import com.google.gson.jpush.j;
import com.google.gson.jpush.k;
import com.google.gson.jpush.internal.ae;
import com.google.gson.jpush.internal.af;
import com.google.gson.jpush.internal.f;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class q implements am {
    /**
     * Interned text placed between the declared type and the clashing entry's g in the
     * duplicate-name error.
     */
    private static final String z;
    /**
     * Package-private, and read by getFieldAdapter through its factory argument.
     */
    final f constructorConstructor;
    private final j fieldNamingPolicy;
    private final com.google.gson.jpush.internal.s excluder;

    // decodes the message text with a five-key XOR cycle
    static {
        final char[] toCharArray ="".toCharArray();
        final int length = toCharArray.length;
        int n = 0;

        if(length <= 1 || length > n) {
            do {
                int position = n;
                char[] array = toCharArray;

                while(true) {
                    final char c = array[n];

                    int n4;

                    switch(position % 5) {
                        case 0:
                            n4 = 56;
                            break;
                        case 1:
                            n4 = 125;
                            break;
                        case 2:
                            n4 = 111;
                            break;
                        case 3:
                            n4 = 51;
                            break;
                        default:
                            n4 = 25;
                            break;
                    }

                    array[n] = (char)(n4 ^ c);
                    n = position + 1;

                    if(length != 0) {
                        break;
                    }
                    array = toCharArray;
                    position = n;
                    n = length;
                }
            } while(length > n);
        }

        z = new String(toCharArray).intern();
    }

    public q(f constructorConstructor, j fieldNamingPolicy, com.google.gson.jpush.internal.s excluder) {
        this.constructorConstructor = constructorConstructor;
        this.fieldNamingPolicy = fieldNamingPolicy;
        this.excluder = excluder;
    }

    /**
     * Returns g.a's adapter when the field carries annotation b and that call gives non-null;
     * otherwise, or with no annotation, falls back to context.a for the field type.
     */
    static al<?> getFieldAdapter(q factory, k context, Field field, com.google.gson.jpush.a.a<?> fieldType) {
        com.google.gson.jpush.annotations.b annotation = field.getAnnotation(com.google.gson.jpush.annotations.b.class);
        al<?> adapter;
        if(annotation != null) {
            adapter = g.a(factory.constructorConstructor, context, fieldType, annotation);
            if(adapter != null) {
                return adapter;
            }
        }
        return context.a(fieldType);
    }

    /**
     * Without annotation c, the list holds one name from fieldNamingPolicy; with it,
     * annotation.a() comes first, then each annotation.b() value in order.
     */
    private List<String> getFieldNames(Field field) {
        com.google.gson.jpush.annotations.c annotation = field.getAnnotation(com.google.gson.jpush.annotations.c.class);
        List<String> list = null;
        if(annotation==null) {
            list = new LinkedList<>();
            list.add(fieldNamingPolicy.a(field));
        }else {
            list = new LinkedList<>();
            list.add(annotation.a());
            for(String alternate : annotation.b()) {
                list.add(alternate);
            }
        }
        return list;
    }

    private Map<String, t> getBoundFields(k context, com.google.gson.jpush.a.a<?> type, Class<?> raw) {
        Map<String, t> result = new LinkedHashMap<>();
        // Interfaces return an empty map without any field being examined.
        if(raw.isInterface()) {
            return result;
        } else {
            Type declaredType = type.b();

            // Each pass handles only one class's own fields, since getDeclaredFields skips
            // inherited ones; the walk ends on reaching Object.
            while(raw != Object.class) {
                for(Field field : raw.getDeclaredFields()) {
                    boolean serialize = includeField(field, true);
                    boolean deserialize = includeField(field, false);
                    // A field excluded in both directions is skipped, while one accepted in only
                    // one direction is still registered with the other flag false.
                    if(serialize||deserialize) {
                        field.setAccessible(true);
                        Type fieldType = com.google.gson.jpush.internal.b.a(type.b(), raw, field.getGenericType());
                        List<String> fieldNames = getFieldNames(field);
                        t previous = null;

                        for(int i = 0,limit=fieldNames.size(); i < limit; ++i) {
                            String name = fieldNames.get(i);
                            // Names after the first get serialize false, so only the primary name
                            // carries the serialize flag; deserialize stays as computed for every
                            // name.
                            if(i != 0) {
                                serialize = false;
                            }

                            com.google.gson.jpush.a.a<?> fieldToken = com.google.gson.jpush.a.a.a(fieldType);
                            boolean primitive = af.a(fieldToken.a());
                            t replaced = result.put(name, new r(this, name, serialize, deserialize, context, field, fieldToken, primitive));

                            // Keeps the first entry any put displaced, e.g. a superclass field id
                            // colliding with a subclass field id registered earlier, or an
                            // alternate that repeats the field's own primary name.
                            if(previous == null) {
                                previous = replaced;
                            }
                        }

                        if(previous != null) {
                            throw new IllegalArgumentException(declaredType + z + previous.g);
                        }
                    }
                }

                // Moves to the superclass: type is rebuilt via internal.b.a from the current type,
                // raw and raw's generic superclass, and raw is taken from it for the next pass.
                type = com.google.gson.jpush.a.a.a(com.google.gson.jpush.internal.b.a(type.b(), raw, raw.getGenericSuperclass()));
                raw = type.a();
            }

            return result;
        }
    }

    private boolean includeField(Field field, boolean serialize) {
        // True only when both excluder.a calls, on the field's declared type and on the field
        // itself, return false for this direction.
        return !excluder.a(field.getType(), serialize) && !excluder.a(field, serialize);
    }

    @Override
    public final <T> al<T> a(k context, com.google.gson.jpush.a.a<T> type) {
        Class<? super T> raw = type.a();
        // isAssignableFrom is false here only for primitive classes, e.g. int.class.
        if(!Object.class.isAssignableFrom(raw)) {
            return null;
        } else {
            ae<T> constructor = constructorConstructor.a(type);
            return new s<>(constructor, getBoundFields(context, type, raw));
        }
    }
}
