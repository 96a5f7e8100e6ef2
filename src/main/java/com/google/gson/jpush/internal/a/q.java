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
    private static final String z;
    final f a_4;
    private final j b_3;
    private final com.google.gson.jpush.internal.s c;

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
        this.a_4 = constructorConstructor;
        this.b_3 = fieldNamingPolicy;
        this.c = excluder;
    }

    static al access$2900(q factory, k context, Field field, com.google.gson.jpush.a.a fieldType) {
        com.google.gson.jpush.annotations.b annotation = field.getAnnotation(com.google.gson.jpush.annotations.b.class);
        al adapter;
        if(annotation != null) {
            adapter = g.a(factory.a_4, context, fieldType, annotation);
            if(adapter != null) {
                return adapter;
            }
        }
        adapter = context.a(fieldType);
        return adapter;
    }

    private List<String> a(Field field) {
        j policy = b_3;
        com.google.gson.jpush.annotations.c annotation = field.getAnnotation(com.google.gson.jpush.annotations.c.class);
        List list = null;
        if(annotation==null) {
            list = new LinkedList();
            String translation = policy.a(field);
            list.add(translation);
        }else {
            list = new LinkedList();
            String value = annotation.a();
            list.add(value);
            String[] alternates = annotation.b();
            for(String alternate : alternates) {
                list.add(alternate);
            }
        }
        return list;
    }

    private Map<String, t> a(k context, com.google.gson.jpush.a.a<?> type, Class<?> raw) {
        k iContext = context;
        com.google.gson.jpush.a.a iType = type;
        Class iRaw = raw;
        LinkedHashMap result = new LinkedHashMap();
        if(iRaw.isInterface()) {
            return (Map)result;
        } else {
            Type declaredType = iType.b();

            while(iRaw != Object.class) {
                Field[] fields = iRaw.getDeclaredFields();
                int fieldCount = fields.length;

                for(int fieldIndex = 0; fieldIndex < fieldCount; ++fieldIndex) {
                    Field field = fields[fieldIndex];
                    boolean serialize = this.a(field, true);
                    boolean deserialize = this.a(field, false);
                    if(serialize||deserialize) {
                        field.setAccessible(true);
                        Type fieldType = com.google.gson.jpush.internal.b.a(iType.b(), iRaw, field.getGenericType());
                        List fieldNames = this.a(field);
                        t previous = null;

                        for(int i = 0,limit=fieldNames.size(); i < limit; ++i) {
                            String name = (String)fieldNames.get(i);
                            if(i != 0) {
                                serialize = false;
                            }

                            com.google.gson.jpush.a.a fieldToken = com.google.gson.jpush.a.a.a(fieldType);
                            boolean primitive = af.a((Type) fieldToken.a());
                            t builtField = new r(this, name, serialize, deserialize, iContext, field, fieldToken, primitive);

                            t tt = (t)result.put(name, builtField);

                            if(previous == null) {
                                previous = tt;
                            }
                        }

                        if(previous != null) {
                            throw new IllegalArgumentException(declaredType + z + previous.g);
                        }
                    }
                }

                iType = com.google.gson.jpush.a.a.a(com.google.gson.jpush.internal.b.a(iType.b(), iRaw, iRaw.getGenericSuperclass()));
                iRaw = iType.a();
            }

            return (Map)result;
        }
    }

    private boolean a(Field field, boolean serialize) {
        return !this.c.a(field.getType(), serialize) && !this.c.a(field, serialize);
    }

    @Override
    public final <T> al<T> a(k context, com.google.gson.jpush.a.a<T> type) {
        Class raw = type.a();
        if(!Object.class.isAssignableFrom(raw)) {
            return null;
        } else {
            ae constructor = this.a_4.a(type);
            s<T> adapter = new s<>(constructor, this.a(context, type, raw), (byte) 0);
            return adapter;
        }
    }
}
