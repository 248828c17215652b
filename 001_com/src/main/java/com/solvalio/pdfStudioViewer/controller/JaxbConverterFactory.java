/*
 * Lets Retrofit read XML response bodies with JAXB for declared types that are plain classes
 * annotated with XmlRootElement. One JAXBContext is built per such type when Retrofit asks for a
 * converter. Each conversion parses the body through a StAX reader and unwraps a JAXBElement
 * result to the raw type.
 */
package com.solvalio.pdfStudioViewer.controller;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class JaxbConverterFactory extends Converter.Factory 
{

	public static JaxbConverterFactory create() { return new JaxbConverterFactory(); }
	
	@Override
	public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) 
	{
		// Returning null tells Retrofit to try the next registered factory, so parameterized types
		// such as List<Foo> and unannotated classes go to other converters.
		if(!(type instanceof Class))
			return null;
		
		final Class<?> rawType = (Class<?>) type;
		if(!rawType.isAnnotationPresent(XmlRootElement.class))
			return null;
		
		try
		{
			JAXBContext jaxbContext = JAXBContext.newInstance(rawType);
			
			return new Converter<ResponseBody, Object>() 
			{
				
				@Override
				public Object convert(ResponseBody value) throws IOException 
				{
					Unmarshaller unmarshaller;
					try 
					{
						// Unmarshallers are not thread-safe, so one is made per conversion while
						// the captured JAXBContext is reused.
						unmarshaller = jaxbContext.createUnmarshaller();
						// DTDs and external entities are not resolved
						XMLInputFactory inputFactory = XMLInputFactory.newInstance();
						inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
						inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
						Object unmarshalled = unmarshaller.unmarshal(inputFactory.createXMLStreamReader(value.byteStream()));
						if(unmarshalled instanceof JAXBElement)
							return rawType.cast(((JAXBElement<?>)unmarshalled).getValue());
						else
							return rawType.cast(unmarshalled);
					} 
					catch (JAXBException | XMLStreamException e) 
					{
						throw new IOException("Failed to unmarshal XML response", e); //$NON-NLS-1$
					}
					finally
					{
						// Closing in finally releases the body whether parsing succeeds or throws.
						value.close();
					}
				}
			};
		}
		catch(JAXBException e)
		{
			// A context failure is thrown unchecked, so it escapes Retrofit's converter lookup
			// rather than failing a single call as the IOException in convert does.
			throw new RuntimeException("Failed to create JAXBContext for " + rawType.getName(), e); //$NON-NLS-1$

		}
	}
}
