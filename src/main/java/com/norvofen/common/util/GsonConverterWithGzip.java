package com.norvofen.common.util;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.zip.GZIPInputStream;

import retrofit.converter.ConversionException;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedInput;

/**
 * Gson converter for servers asked for gzip (Accept-Encoding: gzip): a gzip body is unpacked
 * before it is read as JSON; a plain body is read as it is.
 */
public class GsonConverterWithGzip extends GsonConverter {

    public GsonConverterWithGzip(Gson gson) {
        super(gson);
    }

    @Override
    public Object fromBody(final TypedInput body, Type type) throws ConversionException {
        TypedInput unzipped = new TypedInput() {
            @Override
            public String mimeType() {
                return body.mimeType();
            }

            @Override
            public long length() {
                // Unknown length: the unpacked size differs from the body's length.
                return -1;
            }

            @Override
            public InputStream in() throws IOException {
                // Buffered so mark and reset work on any body stream.
                InputStream in = new BufferedInputStream(body.in());
                in.mark(2);
                // A body shorter than two bytes reads -1 here, counts as plain and is passed
                // through.
                int first = in.read();
                int second = in.read();
                // Rewinds so either stream starts at the first byte of the body.
                in.reset();
                // The gzip magic number 1f 8b.
                if (first == 0x1f && second == 0x8b) {
                    return new GZIPInputStream(in);
                }
                return in;
            }
        };
        return super.fromBody(unzipped, type);
    }
}
