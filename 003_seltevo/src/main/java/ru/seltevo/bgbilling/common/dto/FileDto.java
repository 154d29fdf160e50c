/*
 * Carries a file through XML web-service messages, with content type and name as attributes and
 * the content as a Base64 string or a server-side file reference. fromDataSource builds one by
 * reading a DataSource fully and encoding its bytes. The setters return this so that values can be
 * chained.
 */
package ru.seltevo.bgbilling.common.dto;

import jakarta.activation.DataSource;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Base64;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.filestorage.common.bean.BGServerFile;

public class FileDto {
    private String contentType;
    private String fileName;
    /**
     * Holds the Base64 text of the file bytes, not the raw content.
     */
    private String data;
    private BGServerFile serverFile;

    @XmlAttribute
    public String getContentType() {
        return contentType;
    }

    @XmlAttribute
    public String getFileName() {
        return fileName;
    }

    @XmlElement
    public String getData() {
        return data;
    }

    @XmlElement
    public BGServerFile getServerFile() {
        return serverFile;
    }

    public FileDto setContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public FileDto setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public FileDto setData(String data) {
        this.data = data;
        return this;
    }

    public FileDto setServerFile(BGServerFile serverFile) {
        this.serverFile = serverFile;
        return this;
    }

    /**
     * Returns null for a null source and leaves serverFile unset. Any failure while opening or
     * reading the stream, or while querying the source, is wrapped in BGException.
     */
    public static FileDto fromDataSource( DataSource ds ) throws BGException {
        if( ds == null ) {
            return null;
        }
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole content is read into memory, so file size is bounded by heap. The stream
            // from getInputStream is closed after reading.
            try( InputStream in = ds.getInputStream() ) {
                out.write(in.readAllBytes());
            }
            out.flush();

            final FileDto fileDto = new FileDto();
            fileDto.setContentType( ds.getContentType() );
            fileDto.setFileName( ds.getName() );
            // The standard Base64 encoder is used, with no line breaks; for example, the bytes of
            // the text "hi" become "aGk=".
            fileDto.setData( Base64.getEncoder().encodeToString( out.toByteArray() ) );
            return fileDto;
        } catch( Exception ex ) {
            throw new BGException( ex );
        }
    }
}
