// Stand-in for the maker's server framework (not served by any registry): the HTTP listener on the JDK's
// com.sun.net.httpserver. "/<name>" calls the public method InteropResponse <name>(InteropParameters) of the
// attached implementation; query parameters are Strings, a body is InteropParameters in JSON.
package art.servers.controller;

import art.library.interop.InteropParameter;
import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import art.library.interop.serialization.Serialization;
import art.library.interop.serialization.SerializationException;
import art.servers.configuration.ConfigurationListener;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

public class ControllerListener {

    private final HttpServer server;
    private volatile ListenerImplementation implementation;

    public ControllerListener(ConfigurationListener configuration) throws Exception {
        server = HttpServer.create(new InetSocketAddress(configuration.address, configuration.port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public void start() {
        server.start();
    }

    public void setListenerImplementation(ListenerImplementation implementation) {
        this.implementation = implementation;
    }

    private void handle(HttpExchange exchange) {
        try (exchange) {
            try {
                Method method = method(exchange.getRequestURI().getPath().substring(1));
                if (method == null) {
                    answer(exchange, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                InteropResponse response = (InteropResponse) method.invoke(implementation, parameters(exchange));
                Object[] value = response.getValue();
                if (response.mime != null && value.length == 1 && value[0] instanceof byte[]) {
                    answer(exchange, 200, response.mime, (byte[]) value[0]);
                } else {
                    answer(exchange, 200, "application/json; charset=utf-8", Serialization.serialize(value).getBytes(StandardCharsets.UTF_8));
                }
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (!(cause instanceof SerializationException)) cause.printStackTrace();
                answer(exchange, 500, "text/plain; charset=utf-8", String.valueOf(cause.getMessage()).getBytes(StandardCharsets.UTF_8));
            } catch (SerializationException e) {
                answer(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Method method(String name) {
        if (implementation == null || name.isEmpty()) return null;
        try {
            Method method = implementation.getClass().getMethod(name, InteropParameters.class);
            return method.getReturnType() == InteropResponse.class ? method : null;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private static InteropParameters parameters(HttpExchange exchange) throws Exception {
        InteropParameters parameters = new InteropParameters();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) continue;
                int equals = pair.indexOf('=');
                String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8);
                String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
                parameters.addParameter(name, value);
            }
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!body.isBlank()) {
            for (InteropParameter parameter : Serialization.deserialize(InteropParameters.class, body).getParameters()) {
                parameters.addParameter(parameter);
            }
        }
        if (!parameters.hasParameter("computer")) {
            parameters.addParameter("computer", exchange.getRemoteAddress().getAddress().getHostAddress());
        }
        return parameters;
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] data) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(data);
        }
    }
}
