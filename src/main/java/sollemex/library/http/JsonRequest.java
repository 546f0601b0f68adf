/*
 * Sends a request whose reply is a JSON object, reads its status keys into a Response and routes
 * the result to the success or error handler. start and startTask each build a JsonTask, on the
 * serial and the pooled executor respectively, and parse streams the body through parseObject.
 * Every key is offered to the success, error and finish listeners. A field of the same name
 * declared on a listener's own class receives the value, converted to that field's generic type.
 * List element types are resolved through the listener's generic supertypes and its enclosing
 * instance. onSuccess then calls the success listener or, when success is false, the error
 * listener, falling back to ServerConfig.handleMessage.
 */
package sollemex.library.http;

import android.os.AsyncTask;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import sollemex.library.logging.Logger;
import sollemex.library.utils.JsonHelper;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * 返回值必须是json格式<br>
 * errorCode是错误码<br>
 * msg/message是错误信息<br>
 * <pre>
 * {
 * &nbsp;&nbsp;success:true/false<br>
 * &nbsp;&nbsp;msg:message<br>
 * &nbsp;&nbsp;errorCode:errorCode,<br>
 * &nbsp;&nbsp;......<br>
 * }
 * </pre>
 */
public class JsonRequest extends HttpRequest<JsonRequest> {

    /**
     * These keys are compared by reference with interned JSON names in parseObject, so they must
     * stay interned.
     */
    protected static final String KEY_SUCCESS = "success".intern();
    protected static final String KEY_MSG = "msg".intern();
    protected static final String KEY_MESSAGE = "message".intern();
    protected static final String KEY_ERROR_CODE = "errorCode".intern();
    /**
     * This is the name of the field through which an inner or anonymous class instance refers to
     * its enclosing instance. resolveTypeVariable walks outward through it.
     */
    private static final String OUTER_FIELD_NAME = "this$0".intern();


    protected ActionListener successListener;
    protected MessageHandler errorListener;

    @Override
    public AsyncTask createTask() {
        return startTask();
    }

    JsonRequest(String url, ServerConfig serverConfig, String method) {
        super(url, serverConfig, method);
    }

    /**
     * create, request, postJson and forUrl are four aliases that all delegate to post.
     */
    public static JsonRequest create(String url) {
        return post(url);
    }

    public static JsonRequest request(String url) {
        return post(url);
    }

    public static JsonRequest postJson(String url) {
        return post(url);
    }

    public static JsonRequest forUrl(String url) {
        return post(url);
    }

    /**
     * 设置操作成功回调
     *
     * @param listener 成功回调
     * @return Request
     */
    public JsonRequest setSuccessListener(ActionListener listener) {
        this.successListener = listener;
        return this;
    }

    public JsonRequest setActionListener(ActionListener listener) {
        return setSuccessListener(listener);
    }

    /**
     * 设置操作失败回调<br>
     * 服务器返回的错误数据，可以通过设置这个回调拦截处理<br>
     * 返回true表示本地拦截处理，false聚合ServerConfig处理
     *
     * @param listener MessageHandler
     * @return Request
     */
    public JsonRequest setErrorListener(MessageHandler listener) {
        this.errorListener = listener;
        return this;
    }

    @Override
    public void start() {
        Logger.verbose(method + ":" + serverConfig.baseUrl + url);
        Logger.verbose("Param:" + params);
        JsonTask jsonTask = new JsonTask();
        // The serial executor queues this task behind other serial AsyncTasks. startTask uses the
        // thread pool instead and returns the task.
        jsonTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    @Override
    public RequestTask<?> startTask() {
        Logger.verbose(method + ":" + serverConfig.baseUrl + url);
        Logger.verbose("Param:" + params);
        JsonTask jsonTask = new JsonTask();
        jsonTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return jsonTask;
    }

    public class JsonTask extends RequestTask<Response> {

        @Override
        protected Response parse(HttpURLConnection connection) throws IOException, IllegalAccessException {
            return readResponse(connection);
        }

        protected Response readResponse(HttpURLConnection connection) throws IOException, IllegalAccessException {
            // The body is decoded as UTF-8, and try-with-resources closes the reader together with
            // the connection's stream.
            try (JsonReader reader = new JsonReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                return parseObject(reader);
            }
        }

        protected Response parseObject(JsonReader reader) throws IOException, IllegalAccessException {
            String name;
            Response r = new Response();
            Object value;
            // The reply must be a JSON object; beginObject throws IllegalStateException on any
            // other top-level token.
            reader.beginObject();
            while (reader.hasNext()) {
                // The name is interned so the == comparisons below and in findField match the
                // interned constants.
                name = reader.nextName().intern();
                if (KEY_SUCCESS == name) {
                    r.success = reader.nextBoolean();
                    // The value has already been consumed, so passing it in makes readField only
                    // copy it into same-named listener fields, without reading again.
                    readFieldValue(name, reader, r.success);
                } else if (KEY_MSG == name || KEY_MESSAGE == name) {
                    // A non-string msg or message is skipped and message stays null.
                    if (reader.peek() == JsonToken.STRING) {
                        r.message = reader.nextString();
                        readFieldValue(name, reader, r.message);
                    } else {
                        reader.skipValue();
                    }
                } else if (KEY_ERROR_CODE == name) {
                    // A numeric code is read as its text.
                    if (reader.peek() == JsonToken.STRING || reader.peek() == JsonToken.NUMBER) {
                        // nextString on a NUMBER token returns its text, so 1001 becomes "1001".
                        r.errorCode = reader.nextString();
                        readFieldValue(name, reader, r.errorCode);
                    } else {
                        reader.skipValue();
                    }
                } else if (reader.peek() == JsonToken.NULL) {
                    // A JSON null for any other key is consumed and not copied, so matching
                    // listener fields keep their current values.
                    reader.nextNull();
                } else {
                    // A non-null value means some listener declared a matching field and the value
                    // was read. Otherwise nothing consumed it, and skipValue discards it.
                    value = readValue(name, reader);
                    if (value == null) reader.skipValue();
                }
            }
            reader.endObject();
            return r;
        }

        @Override
        protected void onSuccess(Response response) {
            // success defaults to true, so a reply without a "success" key counts as success.
            if (response.success) {
                notifySuccess();
            } else {
                notifyFailure(response.message, response.errorCode);
            }
        }

        private void notifySuccess() {
            if (successListener != null) {
                successListener.onAction();
            }
        }

        private void notifyFailure(String message, String code) {
            Logger.warn("Fail:" + url);
            // An error listener returning true consumes the failure; false or no listener passes
            // it to ServerConfig.
            if (errorListener == null || !errorListener.handle(message, code)) {
                serverConfig.handleMessage(message, code);
            }
        }

        /**
         * Only fields declared by the object's runtime class are searched, not inherited ones, and
         * the first name match is returned; a null object gives null.
         */
        private Field findField(String name, Object obj) {
            Field field = null;
            if (obj == null) return field;
            name = name.intern();
            for (Field f : obj.getClass().getDeclaredFields()) {
                if (f.getName().intern() == name) {
                    field = f;
                    break;
                }
            }
            return field;
        }

        private Object readField(String name, JsonReader reader, Object obj, Object result) throws IOException, IllegalAccessException {
            Field f = findField(name, obj);
            if (f != null) {
                // Only the first listener with a matching field reads from the stream. Later
                // listeners receive that same object through result.
                if (result == null) result = readTyped(reader, f.getGenericType(), obj);
                if (!f.isAccessible()) f.setAccessible(true);
                f.set(obj, result);
            }
            return result;
        }

        private Object readValue(String name, JsonReader reader) throws IOException, IllegalAccessException {
            return readFieldValue(name, reader, null);
        }

        /**
         * The listeners are visited in a fixed order: success, error, then finish.
         */
        private Object readFieldValue(String name, JsonReader reader, Object result) throws IOException, IllegalAccessException {
            //把值写入successListener/errorListener/finishListener中同名的Field
            result = readField(name, reader, successListener, result);
            result = readField(name, reader, errorListener, result);
            result = readField(name, reader, finishListener, result);
            return result;
        }

        /**
         * For each parameterized supertype, the method looks for tv among its raw class's type
         * parameters and returns the actual argument at the same index, otherwise recursing into
         * that class's own supertypes. For example, with class L extends Base<User> and Base<T>, T
         * resolves to User. The result may itself be another type variable.
         */
        private Type resolveTypeArgument(TypeVariable tv, Type... superClasses) {
            Type res;
            for (Type st : superClasses) {
                if (st != null && st instanceof ParameterizedType) {
                    ParameterizedType parameterized = (ParameterizedType) st;
                    Type type = parameterized.getRawType();
                    if (type instanceof Class<?>) {
                        Class<?> cls = (Class<?>) type;
                        Type[] args = parameterized.getActualTypeArguments();
                        TypeVariable[] typeVars = cls.getTypeParameters();
                        for (int i = 0; i < typeVars.length; ++i) {
                            if (typeVars[i].equals(tv)) {
                                return args[i];
                            }
                        }
                        if (cls != Object.class) {
                            if ((res = resolveTypeArgument(tv, cls.getGenericSuperclass())) != null) return res;
                            if ((res = resolveTypeArgument(tv, cls.getGenericInterfaces())) != null) return res;
                        }
                    }
                }

            }
            return null;
        }

        /**
         * First tries the object's own superclass and interfaces. If they don't bind tv, it
         * repeats the search on the enclosing instance found through this$0. Any exception is
         * printed and yields null.
         */
        private Type resolveTypeVariable(TypeVariable tv, Object obj) {
            Type ctype;
            try {
                Class<?> cls = obj.getClass();
                ctype = resolveTypeArgument(tv, cls.getGenericSuperclass());
                if (ctype != null) return ctype;
                ctype = resolveTypeArgument(tv, cls.getGenericInterfaces());
                if (ctype != null) return ctype;
                for (Field f : cls.getDeclaredFields()) {
                    if (f.getName().intern() == OUTER_FIELD_NAME) {
                        f.setAccessible(true);
                        obj = f.get(obj);
                        if (obj != null) {
                            ctype = resolveTypeVariable(tv, obj);
                            return ctype;
                        } else {
                            break;
                        }
                    }
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
            return null;
        }

        /**
         * Only a type whose raw type is exactly List qualifies; ArrayList or arrays return null.
         * Type variables are resolved repeatedly until a concrete type or null remains.
         */
        private Type resolveListElementType(Type type, Object obj) {
            if (type instanceof ParameterizedType) {
                ParameterizedType parameterized = (ParameterizedType) type;
                if (parameterized.getRawType() == List.class) {
                    Type arg = parameterized.getActualTypeArguments()[0];
                    while (arg instanceof TypeVariable) {
                        arg = resolveTypeVariable((TypeVariable) arg, obj);
                    }
                    return arg;
                }
            }
            return null;
        }

        /**
         * Lists are built element by element, so a field typed List<List<User>> yields an outer
         * list whose elements are each read as List<User>. Each innermost User is read by
         * JsonHelper with the full type.
         */
        private Object readTyped(JsonReader reader, Type type, Object obj) throws IOException {
            Type t = resolveListElementType(type, obj);
            final Object result;
            if (t != null) {
                List list = new ArrayList();
                reader.beginArray();
                while (reader.hasNext()) {
                    list.add(readTyped(reader, t, obj));
                }
                reader.endArray();
                result = list;
            } else {
                result = JsonHelper.get().fromJson(reader, type);
            }
            return result;
        }
    }

    /**
     * The default success=true and the null message and errorCode apply whenever the reply omits
     * those keys.
     */
    static class Response {
        public boolean success = true;
        public String message;
        public String errorCode;
    }
}
