package com.pelvinor.BizSolo.beans;

import com.pelvinor.BizSolo.Server.Util;
import com.pelvinor.BizSolo.Server.WebServOperationParam;
import com.pelvinor.webservice.util.WSDLUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Vector;

import javax.xml.namespace.QName;

public class WebServAdapter extends GenericAction
{
	//Service type used for all invocations
	public static final String AXIS_SERVICE_TYPE = "AXIS";
	
	@Override
	public int commit ()
	{
		return bind ();
	}
	
	/**
	 * Returns 0 on success and -1 when the WSDL cannot be opened. Returns 1 when a part is
	 * missing, an argument cannot be converted or the call throws. commit returns the same code.
	 */
	public int bind ()
	{
		Object param;
		
		// arg1, arg2 ... argn
		Vector paramNames = (Vector) getAllNames().clone();//All params 
		Log.log ("Initial paramList: " + paramNames.toString(), Log.DEBUG);
		//First prune the list to keep only arg1,2.... all other param names must be removed (e.g MCA_OBJECT)
		String name;
		int index;
		String sNumber;
		int crtSize = paramNames.size();
		// i advances only when an entry is kept, because a removal shifts the next entry into slot
		// i.
		for (int i=0; i < crtSize; )
		{
			name = (String) paramNames.elementAt(i);
			if (Log.isDebugEnabled())
				Log.log ("Procesing: " + name, Log.DEBUG);
			if (name != null && name.startsWith("arg"))
			{
				sNumber = name.substring(3);
				index = -1;
				try
				{
					index = Integer.parseInt(sNumber);
					if (Log.isDebugEnabled())
						Log.log ("Index: " + index, Log.DEBUG);
				}
				catch (NumberFormatException e)
				{
					Log.log ("Unable to convert" + name + " to a positional argument (argN)", e, Log.WARN);
				}
				// parseInt also accepts "arg-1", which yields -1 and is dropped along with
				// malformed names such as "arg" or "argX".
				if (index == -1)
				{
					paramNames.remove(i);
					crtSize--;
					if (Log.isDebugEnabled())
						Log.log ("Removed malformed arg: " + name, Log.DEBUG);
					continue;
				}
			}//end if name.startsWith(arg)
			else
			{
				if (Log.isDebugEnabled())
					Log.log ("Removed non-arg: " + name, Log.DEBUG);
				paramNames.remove(i);
				crtSize--;
				continue;
			}
			//Incremented here since the remove shifts an entry
			i++;
			
		}
		//Now we have only params arg1, arg2, ... argn
		Collections.sort(paramNames, new Comparator() {
			// Numeric ordering puts arg2 before arg10, which a string sort would reverse. Only
			// names with a numeric suffix remain, so parseInt cannot fail here.
			public int compare(Object a, Object b) {
				return Integer.parseInt(((String) a).substring(3)) - Integer.parseInt(((String) b).substring(3));
			}
		});// now it should be sorted in the natural order (i.e argi < argj if i<j

		String wsdlUrl = getPropString ("wsdlUrl");
		String serviceName = getPropString ("serviceName");
		String serviceOp = getPropString ("serviceOperation");
		
		try
		{
			Object retVal=null;
			//Get the service type - Currently assume AXIS type
			String serviceType = AXIS_SERVICE_TYPE;
			if (serviceType.equals(AXIS_SERVICE_TYPE))
			{
				// The invocation variables
				WSDLUtil sbmInvoker = null;

				try
				{
					sbmInvoker = new WSDLUtil (wsdlUrl, false);
				}
				catch (Exception e)
				{
					Log.log ("Unable to open WSDL document: " + wsdlUrl, Log.ERROR);
					return -1;
				}

				// Convert each parameter to the type declared in the WSDL
				for (int i=0; i < paramNames.size(); i++)
				{
					Object argValue = null;
					param = getPropObject((String)paramNames.get(i));
					if (param instanceof WebServOperationParam)
					{
						WebServOperationParam p = (WebServOperationParam) param;
						//First get the parameter type
						String message = p.getMessage();
						String part = p.getPart();
						//The message name is given as {nsURI}localPart or prefix:localPart
						QName qualifiedMsgName = getQualifiedName(message);
						Map hm = sbmInvoker.getParameters(qualifiedMsgName);
						QName qualifiedTypeName = (QName)hm.get(part);
						// A part missing from the message stops before any invocation.
						if (qualifiedTypeName == null)
						{
							Log.log ("Message <" + message + "> does not contain part <" + part + ">. Please (re)check the web service definition", Log.ERROR);
							return 1;
						}
						String partType = sbmInvoker.getJavaType (qualifiedTypeName);
						if (Log.isDebugEnabled())
							Log.log ("Part type for parameter " + i + " (" + part + ") is: " + partType, Log.DEBUG);
						//Now do the conversion and add the *formated* parameter to the array
						try
						{
							argValue = TypeConverter.convertInput (p.getValue (), partType); 
						}
						catch (TypeConversionException ex)
						{
							Log.log ("Argument [" + i + "] of type " +  p.getValue().getClass().getName() + " cannot be converted to type <" + partType + "> as specified in the WSDL file.", ex, Log.ERROR);
							return 1;
						}
						
					}
					else
					{
						Log.log ("Detected pre 4.0 SP2 environment. Type checking not performed.", Log.INFO);
						// Values that are not WebServOperationParam are passed as they are,
						// without WSDL type conversion.
						argValue = param;
					}
					// The name in slot i is replaced by its value after being read above. From
					// here on the vector holds the arguments in argN order, and they become the
					// positional call arguments.
					paramNames.set(i, argValue);
				}
				
				Log.log ("Final paramList: " + paramNames.toString(), Log.DEBUG);

				// Run the service
				Object[] argValues = paramNames.toArray();
				retVal = sbmInvoker.invoke (serviceOp, argValues);
			}
			else
			{
				Log.log ("WebService type: " + serviceType + " is not currently supported", Log.ERROR);
			}

			//Now post-process the output value
			if (retVal != null)
			{
				Log.log ("Web Service return value: " + retVal.toString(), Log.DEBUG);

				Object convertedOutput = retVal;
				// Let us see if we have type information
				//Get the parameter type
				Object sbmObject = super.getPropObject("retVal");
				// The result is converted only when "retVal" already holds a
				// WebServOperationParam, whose value is the target given to convertOutput.
				// Otherwise the raw result is stored.
				if (sbmObject != null && sbmObject instanceof WebServOperationParam)
				{
					WebServOperationParam p = (WebServOperationParam) sbmObject;				
					// Convert the retVal to a static type
					convertedOutput = TypeConverter.convertOutput (retVal, p.getValue());			
				}
				// Store the converted return value
				super.setPropObject("retVal", convertedOutput );
			}
			else //No return value
			{
				// A null result leaves any existing "retVal" untouched.
				Log.log ("No returned value for WebService", Log.WARN);
			}

		}
		catch (Throwable t)
		{
			// Any failure during conversion, invocation or post-processing becomes return code 1.
			Log.log("Error while invoking web service <" + serviceName + "> :" + Util.throwableToString(t), Log.ERROR);
			return 1;
		}
		return 0;
	}
	
	/**
	 * Creates a QName from the QName in a string representation. Accepts {nsURI}localPart format and nsURI localPart or
	 * prefix:localPart format. On error, returns null.
	 * @param	qualifiedString	The 2 part string describing the qualified name
	 * @return	<code>QName</code> describing the qualified name
	 */
	private QName getQualifiedName (String qualifiedString)
	{
		QName qn = null;
		Log.log ("Processing string representation: " + qualifiedString, Log.DEBUG);
		if (qualifiedString != null)
		{
			// An empty string throws StringIndexOutOfBoundsException here. A null string yields a
			// null result.
			if (qualifiedString.charAt(0) == '{')
			{
				int index = qualifiedString.lastIndexOf("}");
				if (index == -1)
				{
					Log.log ("Unable to recognize format:" + qualifiedString + ". Please provide it as {nsURI}localPart", Log.ERROR);
				}
				else
				{
					// "{urn:x}Op" gives namespace "urn:x" and local part "Op". lastIndexOf makes
					// the last brace the split point.
					qn = new QName (qualifiedString.substring (1, index), qualifiedString.substring(index +1, qualifiedString.length()));
				}
			}
			else
			{
				int index = qualifiedString.lastIndexOf (":");
				if (index == -1)
				{
					// No colon means a local part only, with an empty namespace.
					qn = new QName (qualifiedString);					
				}
				else
				{
					// Splits at the last colon, so "urn:a:Op" gives "urn:a" and "Op". The prefix
					// is passed as the namespace URI argument of QName and is not resolved against
					// any declaration.
					qn = new QName (qualifiedString.substring (0, index), qualifiedString.substring(index +1, qualifiedString.length()));
				}
			}
		}
		Log.log ("QName: " + ((qn == null)? qn : qn.toString()));
		return qn;
	}
}
