/*
 * Maps a value type to a pair of string conversions so typed parameters can travel as text.
 * getMarshaler picks a marshaler by comparing the Type against a fixed list. Each StringMarshaler
 * converts in both directions. The array marshalers build on the element ones, as SIZE_ARRAY
 * reuses SIZE, and on the shared split helper. Every marshaler is a stateless constant, so one
 * instance serves all callers.
 */
package com.samsung.android.sdk.camera.impl.internal;

import android.util.Range;
import android.util.Size;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Converts the typed values of NativeProcessorParameters to and from the strings the native
 * processors exchange: numbers as decimal, a Size as "WxH", a Range as "lower,upper", arrays as
 * comma-separated elements.
 */
public final class MarshalerRegistry {
    private MarshalerRegistry() {
    }

    /**
     * marshal expects a value of the type it was chosen for and casts it; unmarshal reverses it,
     * and parse errors surface as unchecked exceptions such as NumberFormatException.
     */
    public interface StringMarshaler {
        String marshal(Object value);

        Object unmarshal(String value);
    }

    /**
     * Numbers are written with toString and parsed after trim, so spaces around the text are
     * accepted; text that does not parse throws NumberFormatException.
     */
    private static final StringMarshaler INTEGER = new StringMarshaler() {
        public String marshal(Object value) {
            return value.toString();
        }

        public Object unmarshal(String value) {
            return Integer.valueOf(value.trim());
        }
    };

    private static final StringMarshaler LONG = new StringMarshaler() {
        public String marshal(Object value) {
            return value.toString();
        }

        public Object unmarshal(String value) {
            return Long.valueOf(value.trim());
        }
    };

    private static final StringMarshaler FLOAT = new StringMarshaler() {
        public String marshal(Object value) {
            return value.toString();
        }

        public Object unmarshal(String value) {
            return Float.valueOf(value.trim());
        }
    };

    private static final StringMarshaler BOOLEAN = new StringMarshaler() {
        public String marshal(Object value) {
            return value.toString();
        }

        // Boolean.valueOf yields true only for "true" in any letter case; any other text becomes
        // false rather than an error.
        public Object unmarshal(String value) {
            return Boolean.valueOf(value.trim());
        }
    };

    /**
     * Text passes through untrimmed in both directions, so surrounding spaces are kept.
     */
    private static final StringMarshaler STRING = new StringMarshaler() {
        public String marshal(Object value) {
            return (String) value;
        }

        public Object unmarshal(String value) {
            return value;
        }
    };

    private static final StringMarshaler SIZE = new StringMarshaler() {
        public String marshal(Object value) {
            Size size = (Size) value;
            return size.getWidth() + "x" + size.getHeight();
        }

        public Object unmarshal(String value) {
            // Size.parseSize accepts "1920x1080" and throws NumberFormatException for text that is
            // not width, separator, height.
            return Size.parseSize(value.trim());
        }
    };

    private static final StringMarshaler INTEGER_RANGE = new StringMarshaler() {
        public String marshal(Object value) {
            Range<?> range = (Range<?>) value;
            return range.getLower() + "," + range.getUpper();
        }

        // Example: Range(15, 30) marshals to "15,30" and parses back. Only the first two parts are
        // read, and text with no comma throws ArrayIndexOutOfBoundsException.
        public Object unmarshal(String value) {
            String[] parts = value.split(",");
            return new Range<>(Integer.valueOf(parts[0].trim()), Integer.valueOf(parts[1].trim()));
        }
    };

    private static final StringMarshaler INT_ARRAY = new StringMarshaler() {
        public String marshal(Object value) {
            StringBuilder sb = new StringBuilder();
            for (int v : (int[]) value) {
                // A comma goes before every element but the first, detected by the builder still
                // being empty. Example: {1, 2, 3} gives "1,2,3", and an empty array gives "".
                sb.append(sb.length() == 0 ? "" : ",").append(v);
            }
            return sb.toString();
        }

        public Object unmarshal(String value) {
            // split returns no parts for empty text, so "" turns back into an empty array instead
            // of failing in parseInt("").
            String[] parts = split(value);
            int[] result = new int[parts.length];
            for (int i = 0; i < parts.length; i++) {
                result[i] = Integer.parseInt(parts[i].trim());
            }
            return result;
        }
    };

    private static final StringMarshaler SIZE_ARRAY = new StringMarshaler() {
        public String marshal(Object value) {
            StringBuilder sb = new StringBuilder();
            for (Size size : (Size[]) value) {
                sb.append(sb.length() == 0 ? "" : ",").append(SIZE.marshal(size));
            }
            return sb.toString();
        }

        public Object unmarshal(String value) {
            String[] parts = split(value);
            Size[] result = new Size[parts.length];
            for (int i = 0; i < parts.length; i++) {
                result[i] = (Size) SIZE.unmarshal(parts[i]);
            }
            return result;
        }
    };

    private static final StringMarshaler STRING_ARRAY = new StringMarshaler() {
        public String marshal(Object value) {
            // An empty array becomes empty text, which split turns back into an empty array.
            return String.join(",", (String[]) value);
        }

        public Object unmarshal(String value) {
            return split(value);
        }
    };

    /**
     * The empty case is handled first because String.split on "" would return one empty part;
     * split also drops trailing empty parts, so "a,b," yields two.
     */
    private static String[] split(String value) {
        return value.isEmpty() ? new String[0] : value.split(",");
    }

    /**
     * Returns null for a type without a marshaler.
     */
    public static StringMarshaler getMarshaler(TypeReferenceForSDK<?> typeReference) {
        // Boxed and primitive forms of each number type map to the same marshaler.
        Type type = typeReference.getType();
        if (type == Integer.class || type == int.class) {
            return INTEGER;
        } else if (type == Long.class || type == long.class) {
            return LONG;
        } else if (type == Float.class || type == float.class) {
            return FLOAT;
        } else if (type == Boolean.class || type == boolean.class) {
            return BOOLEAN;
        } else if (type == String.class) {
            return STRING;
        } else if (type == Size.class) {
            return SIZE;
        } else if (type == int[].class) {
            return INT_ARRAY;
        } else if (type == Size[].class) {
            return SIZE_ARRAY;
        } else if (type == String[].class) {
            return STRING_ARRAY;
        } else if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == Range.class
                && ((ParameterizedType) type).getActualTypeArguments()[0] == Integer.class) {
            return INTEGER_RANGE;
        }
        return null;
    }
}
