// Stand-in for the API runtime's JSON-RPC 2.0 request receiver: decodes an "invoke" call,
// invokes the API provider and answers through the transport. DataValues map to JSON as the
// README says: string, integer (no fraction), double (with fraction or exponent), boolean,
// void as null, list as array; other kinds as tagged objects {"structure"|"error": name,
// "fields": {...}}, {"blob": base64}, {"secret": text}.
package com.vmware.vapi.internal.protocol.server.rpc.json;

import com.vmware.vapi.core.ApiProvider;
import com.vmware.vapi.core.ExecutionContext;
import com.vmware.vapi.core.MethodResult;
import com.vmware.vapi.data.BlobValue;
import com.vmware.vapi.data.BooleanValue;
import com.vmware.vapi.data.DataValue;
import com.vmware.vapi.data.DoubleValue;
import com.vmware.vapi.data.ErrorValue;
import com.vmware.vapi.data.IntegerValue;
import com.vmware.vapi.data.ListValue;
import com.vmware.vapi.data.SecretValue;
import com.vmware.vapi.data.StringValue;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.data.VoidValue;
import com.vmware.vapi.protocol.server.rpc.RequestReceiver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONString;
import org.json.JSONTokener;

public class JsonRpcRequestReceiver implements RequestReceiver {
    private final ApiProvider provider;

    public JsonRpcRequestReceiver(ApiProvider provider) {
        this.provider = provider;
    }

    @Override
    public void requestReceived(InputStream in, TransportContext transport) throws IOException {
        Object id = null;
        String serviceId;
        String operationId;
        DataValue input;
        ExecutionContext ctx;
        try {
            JSONObject request = new JSONObject(
                    new JSONTokener(new InputStreamReader(in, StandardCharsets.UTF_8)));
            id = request.opt("id");
            if (!"invoke".equals(request.optString("method"))) {
                send(transport, id, "error", error(-32601, "Method not found"));
                return;
            }
            JSONObject params = request.getJSONObject("params");
            serviceId = params.getString("serviceId");
            operationId = params.getString("operationId");
            input = toDataValue(params.get("input"));
            JSONObject jsonCtx = params.optJSONObject("ctx");
            Map<String, String> props = new HashMap<>();
            if (jsonCtx != null) {
                for (String key : jsonCtx.keySet()) {
                    props.put(key, jsonCtx.getString(key));
                }
            }
            ctx = new ExecutionContext(jsonCtx == null ? null : new ExecutionContext.ApplicationData(props));
        } catch (RuntimeException ex) {
            send(transport, id, "error", error(-32600, "Invalid Request: " + ex.getMessage()));
            return;
        }
        final Object requestId = id;
        provider.invoke(serviceId, operationId, input, ctx, result -> {
            try {
                send(transport, requestId, "result", toJson(result));
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
        });
    }

    private static JSONObject error(int code, String message) {
        return new JSONObject().put("code", code).put("message", message);
    }

    private static JSONObject toJson(MethodResult result) {
        return result.success()
                ? new JSONObject().put("output", toJson(result.getOutput()))
                : new JSONObject().put("error", toJson(result.getError()));
    }

    private static void send(TransportContext transport, Object id, String key, Object value)
            throws IOException {
        byte[] body = new JSONObject().put("jsonrpc", "2.0")
                .put("id", id == null ? JSONObject.NULL : id).put(key, value)
                .toString().getBytes(StandardCharsets.UTF_8);
        transport.send(new ByteArrayInputStream(body), body.length, true);
    }

    static Object toJson(DataValue value) {
        switch (value.getType()) {
        case STRING:
            return ((StringValue) value).getValue();
        case INTEGER:
            return ((IntegerValue) value).getValue();
        case DOUBLE:
            // Written as Double.toString does, so the number keeps its fraction or exponent.
            String number = Double.toString(((DoubleValue) value).getValue());
            return (JSONString) () -> number;
        case BOOLEAN:
            return ((BooleanValue) value).getValue();
        case VOID:
            return JSONObject.NULL;
        case LIST:
            JSONArray array = new JSONArray();
            for (DataValue item : (ListValue) value) {
                array.put(toJson(item));
            }
            return array;
        case STRUCTURE:
        case ERROR:
            StructValue struct = (StructValue) value;
            JSONObject fields = new JSONObject();
            for (String field : struct.getFieldNames()) {
                fields.put(field, toJson(struct.getField(field)));
            }
            return new JSONObject().put(value.getType() == DataValue.DataType.ERROR ? "error" : "structure",
                    struct.getName()).put("fields", fields);
        case BLOB:
            return new JSONObject().put("blob",
                    Base64.getEncoder().encodeToString(((BlobValue) value).getValue()));
        default: // SECRET
            return new JSONObject().put("secret", new String(((SecretValue) value).getValue()));
        }
    }

    static DataValue toDataValue(Object json) {
        if (json instanceof String) {
            return new StringValue((String) json);
        }
        if (json instanceof Boolean) {
            return new BooleanValue((Boolean) json);
        }
        if (json instanceof BigDecimal || json instanceof Double || json instanceof Float) {
            return new DoubleValue(((Number) json).doubleValue());
        }
        if (json instanceof Number) {
            return new IntegerValue(((Number) json).longValue());
        }
        if (json == JSONObject.NULL) {
            return VoidValue.getInstance();
        }
        if (json instanceof JSONArray) {
            ListValue list = new ListValue();
            for (Object item : (JSONArray) json) {
                list.add(toDataValue(item));
            }
            return list;
        }
        JSONObject object = (JSONObject) json;
        if (object.has("blob")) {
            return new BlobValue(Base64.getDecoder().decode(object.getString("blob")));
        }
        if (object.has("secret")) {
            return new SecretValue(object.getString("secret").toCharArray());
        }
        StructValue struct = object.has("error")
                ? new ErrorValue(object.getString("error"))
                : new StructValue(object.getString("structure"));
        JSONObject fields = object.getJSONObject("fields");
        for (String field : fields.keySet()) {
            struct.setField(field, toDataValue(fields.get(field)));
        }
        return struct;
    }
}
