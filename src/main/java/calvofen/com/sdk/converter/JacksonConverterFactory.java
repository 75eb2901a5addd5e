/*
 * Adds one response type to Retrofit's Jackson converter: a body declared as retrofit2.Response<X>
 * is converted as X and wrapped in a successful Response. Every other response type and every
 * request body goes to the Jackson factory built on the same ObjectMapper.
 */
package calvofen.com.sdk.converter;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Retrofit's Jackson converter, and one more body type: a call declared with a retrofit2.Response
 * body gets the converted body wrapped in a successful Response.
 */
public final class JacksonConverterFactory extends Converter.Factory {
    private final retrofit2.converter.jackson.JacksonConverterFactory jackson;

    private JacksonConverterFactory(ObjectMapper mapper) {
        jackson = retrofit2.converter.jackson.JacksonConverterFactory.create(mapper);
    }

    public static JacksonConverterFactory create(ObjectMapper mapper) {
        return new JacksonConverterFactory(mapper);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == Response.class) {
            // The X of Response<X>; for the conference call typed Call<Response<ResponseBody>>, X
            // is ResponseBody.
            Type inner = ((ParameterizedType) type).getActualTypeArguments()[0];
            // Asks Retrofit rather than Jackson, so the first registered factory that accepts X
            // converts it; Retrofit's built-in converters take X = ResponseBody.
            final Converter<ResponseBody, ?> body = retrofit.responseBodyConverter(inner, annotations);
            return new Converter<ResponseBody, Response<?>>() {
                @Override
                public Response<?> convert(ResponseBody value) throws IOException {
                    // Response.success reports code 200, because a body converter sees only the
                    // body and not the real status.
                    return Response.success(body.convert(value));
                }
            };
        }
        return jackson.responseBodyConverter(type, annotations, retrofit);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        return jackson.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }
}
