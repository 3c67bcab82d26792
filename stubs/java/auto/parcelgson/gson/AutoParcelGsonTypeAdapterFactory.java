// Stand-in for AutoParcelGson's Gson factory: an abstract value type X is read and written as its
// generated class AutoParcelGson_X of the same package.
package auto.parcelgson.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Modifier;

public class AutoParcelGsonTypeAdapterFactory implements TypeAdapterFactory {

    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<? super T> raw = type.getRawType();
        if (raw.isInterface() || !Modifier.isAbstract(raw.getModifiers()) || raw.getPackage() == null) {
            return null;
        }
        try {
            Class<?> generated = Class.forName(raw.getPackage().getName() + ".AutoParcelGson_"
                    + raw.getSimpleName(), true, raw.getClassLoader());
            return (TypeAdapter<T>) gson.getAdapter(generated);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
