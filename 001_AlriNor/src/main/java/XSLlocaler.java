/*
 * Command-line tool that copies a text file line by line, replacing each #%key%# label with that
 * key's value from a .properties file. main loads the properties and compiles the label pattern
 * into static fields that dLbl reads, so both must be set before the first line is processed. Any
 * exception ends the run with exit code -1 after its details are printed.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.PropertyResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This command line utility will replace the labels #%..%# by actual values
 * from the designated .properties file.
 */
public class XSLlocaler 
{
	private static Pattern m_Pattern;
	private static PropertyResourceBundle m_ResBndl;

	public static void main( String[] args) 
		{
			int exitCode = 0;
			
			// With fewer than three arguments, it prints usage and exits with -1 before any file
			// is opened.
			if( args.length < 3) 
				{
					System.out.println( "Replace locale labels. Label: #%lblAbcd%#");
					System.out.println( "Specify <SourceName> <TargetName> <Property>");
					exitCode = -1;
					System.exit( exitCode);
				}
			
			try 
			{				
			  String sourceName = args[ 0];
			  String targetName = args[ 1];
			  String propertyName = args[ 2];
			
			  FileInputStream propertyStream = new FileInputStream( propertyName);
				m_ResBndl = new PropertyResourceBundle( propertyStream);
				propertyStream.close();
			
				// The reluctant quantifier stops each match at the first closing %#, so "#%a%# and
				// #%b%#" yields two labels instead of one spanning both.
				m_Pattern = Pattern.compile( "#%.+?%#");

				FileInputStream sourceStream = new FileInputStream( sourceName);
				FileOutputStream targetStream = new FileOutputStream( targetName);

				BufferedReader reader = new BufferedReader( new InputStreamReader( sourceStream));
				// Reader and writer use the platform default charset.
				BufferedWriter writer = new BufferedWriter( new OutputStreamWriter( targetStream));

        System.out.println( "Generating '" + targetName + "'");

				String line;
				while( null != (line = reader.readLine())) 
					{
						String labeled = dLbl( line);
						// Every output line ends in CR LF, whatever line ending the input used.
						writer.write( labeled + "\r\n");
					}
				
				reader.close();
				writer.close(); 
			} 
			catch( Exception e) 
			{
				exitCode = -1;
			  handleExc( e);
			}
		
			System.out.println( "Done.");
			System.exit( exitCode);

		}


//*****************************************************************************

  private static String dLbl( String line)
    {
      String result = line;
      Matcher matcher = m_Pattern.matcher( line);
      
      // Matches are found in the original line while replacements go into result, each replacing
      // the first remaining copy of that label.
      while( matcher.find())
        {
          String found = matcher.group();  // #%UserID%#
          // For "#%UserID%#", lastIndexOf returns 8, giving the key "UserID".
          String key = found.substring( 2, found.lastIndexOf( "%#"));
          // getString throws MissingResourceException for an unknown key; it propagates to main,
          // which reports it and exits with -1.
          String value = m_ResBndl.getString( key);
          // label and value are literal text, not regex
          result = result.replaceFirst( Pattern.quote( matcher.group()), Matcher.quoteReplacement( value));
        }
      
      return result;
    }


//*****************************************************************************
	private static void handleExc( Exception e)
		{
			// Prints the message, the exception, its cause and each stack frame to standard
			// output.
			String message = e.getMessage();

			if( null != message) 
				System.out.println( "Msg: '" + message + "'");  
			System.out.println( "Excp: '" + e.toString() + "'"); 
			if( null != e.getCause()) 
				System.out.println( "Cause: '" + e.getCause().toString() + "'"); 
	
			StackTraceElement [] stackTrace = e.getStackTrace();
			int length = stackTrace.length;
			if( length > 0) System.out.println( "Stack Trace:");
			for( int i = 0; i < length; i++)
				System.out.println( "  " + stackTrace[ i].toString());

		} // handle error
}
