/*
 * Checks how StubFactory builds client stubs for Service interfaces. Each interface here has a
 * nested class named after it with "Stub" appended, except NoStub. Echo gets a working stub that
 * calls PROVIDER and reports which configuration it holds. The other pairs are built to fail one
 * check each: a class passed in place of an interface, a missing stub class, a stub that does not
 * implement its interface and a stub that does not extend Stub.
 */
package com.vmware.vapi.bindings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.vmware.vapi.bindings.type.StringType;
import com.vmware.vapi.bindings.type.Type;
import com.vmware.vapi.core.ApiProvider;
import com.vmware.vapi.core.ExecutionContext;
import com.vmware.vapi.core.MethodResult;
import com.vmware.vapi.data.DataValue;
import com.vmware.vapi.data.StringValue;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.internal.bindings.Stub;
import com.vmware.vapi.internal.bindings.TypeConverter;
import com.vmware.vapi.internal.bindings.TypeConverterImpl;

import org.junit.Test;

public class StubFactoryTest {

    public interface Echo extends Service {
        String echo(String text);
    }

    /** The client stub of Echo, as generated bindings declare it. */
    public static class EchoStub extends Stub implements Echo {
        /**
         * Both constructor shapes are given, one with a TypeConverter and one without, matching
         * the two ways StubFactory is built in the first test.
         */
        public EchoStub(ApiProvider provider, StubConfigurationBase config) {
            super(provider, config);
        }

        public EchoStub(ApiProvider provider, TypeConverter converter, StubConfigurationBase config) {
            super(provider, converter, config);
        }

        /**
         * Converts the text into an "operation-input" struct, invokes the provider, converts the
         * output back and appends the simple name of the configuration's class, so tests can see
         * which configuration reached the stub.
         */
        @Override
        public String echo(String text) {
            StructValue input = new StructValue("operation-input");
            input.setField("text", converter.convertToVapi(text, new StringType()));
            // A one-element array, because the lambda cannot assign a local variable. It relies on
            // the provider setting the result before invoke returns, as PROVIDER does.
            MethodResult[] result = new MethodResult[1];
            apiProvider.invoke("test.echo", "echo", input, new ExecutionContext(null), r -> result[0] = r);
            String output = converter.convertToJava(result[0].getOutput(), new StringType());
            return output + "/" + config.getClass().getSimpleName();
        }
    }

    public interface NoStub extends Service {
    }

    public interface Foreign extends Service {
    }

    /**
     * Extends Stub but does not implement Foreign, so creating it for Foreign must fail on the
     * interface check.
     */
    public static class ForeignStub extends Stub {
        public ForeignStub(ApiProvider provider, StubConfigurationBase config) {
            super(provider, config);
        }
    }

    public interface Plain extends Service {
    }

    /**
     * Implements Plain but does not extend Stub, so it must fail on the Stub check.
     */
    public static class PlainStub implements Plain {
    }

    /**
     * Answers synchronously with "service.operation:text"; for service "test.echo", operation
     * "echo" and text "hi" this gives "test.echo.echo:hi".
     */
    private static final ApiProvider PROVIDER = (service, operation, input, ctx, handle) ->
            handle.setResult(MethodResult.newResult(new StringValue(service + "." + operation + ":"
                    + ((StringValue) ((StructValue) input).getField("text")).getValue())));

    @Test
    public void createsStubsOverTheProvider() {
        // No configuration is passed here, and the suffix shows the stub received a
        // StubConfiguration instance.
        assertEquals("test.echo.echo:hi/StubConfiguration",
                new StubFactory(PROVIDER).createStub(Echo.class).echo("hi"));

        // Upper-cases the value before the normal conversion, so "hi" reaches the provider as
        // "HI".
        TypeConverter upper = new TypeConverterImpl() {
            @Override
            public DataValue convertToVapi(Object value, Type type) {
                return super.convertToVapi(value.toString().toUpperCase(), type);
            }
        };
        // An anonymous class has an empty simple name, which is why the expected result ends with
        // a bare "/".
        StubConfigurationBase config = new StubConfigurationBase() { };
        assertEquals("test.echo.echo:HI/",
                new StubFactory(PROVIDER, upper).createStub(Echo.class, config).echo("hi"));
    }

    @Test
    public void refusesWrongStubs() {
        StubFactory factory = new StubFactory(PROVIDER);
        // Passing the stub class in place of the interface is refused with this exact message.
        assertEquals("vapiIface must represent Java interface", assertThrows(
                IllegalArgumentException.class, () -> factory.createStub(EchoStub.class)).getMessage());
        // NoStub has no stub class, and the RuntimeException carries a ClassNotFoundException as
        // its cause.
        assertTrue(assertThrows(RuntimeException.class, () -> factory.createStub(NoStub.class))
                .getCause() instanceof ClassNotFoundException);
        assertTrue(assertThrows(RuntimeException.class, () -> factory.createStub(Foreign.class))
                .getMessage().contains("doesn't implement requested interface"));
        assertTrue(assertThrows(RuntimeException.class, () -> factory.createStub(Plain.class))
                .getMessage().contains("doesn't extend " + Stub.class.getName()));
    }
}
