/*
 * Loads localized alert text from three XML files per language and formats messages from
 * templates. The constructor picks ../Common/Languages/<language>, with -<country> appended for
 * Chinese, and falls back to English when any of the three files is absent. It reuses
 * XMLProperties objects cached in static tables, so each file set is built once per locale code.
 * getLocalizedStringWithoutUnicodeConversion reads a template from the spec file and expands $name
 * variables and %N arguments. getLocalizedString then turns every character into a numeric
 * character reference.
 */
package plugins;

import Services.NetworkToJavaConverter;
import Services.XMLProperties;

import java.io.File;
import java.util.Hashtable;
import java.util.Locale;

public class Localization
	{
		private static final String messageText = "MESSAGE_TEXT";

		/**
		 * A relative path, so it is resolved against the process working directory.
		 */
		private static final String XMLDirName = ".." + File.separator + "Common" +
				File.separator;

		private String alertStringsFileName;
		private static final String alertStringsRootName = "alertStringsList";
		private static final String alertStringsBlockName = "alertString";

		private String alertStringsSpecFileName;
		private static final String alertStringsSpecRootName = "alertStringsSpecList";
		private static final String alertStringsSpecBlockName = "alertStringSpec";

		private String StringVarsFileName;
		private static final String StringVarsRootName = "StringVARsList";
		private static final String StringVarsBlockName = "StringVars";

		/**
		 * Per-instance references into the shared caches: alert text by message key, message
		 * templates by key, and named string variables.
		 */
		XMLProperties alertStrings;
		XMLProperties alertStringsSpec;
		XMLProperties StringVars;

		/**
		 * The language code as passed in, without the country suffix even for Chinese.
		 */
		String localeCode;

		/*
		Loaded translation files, cached per locale and shared by all instances.
		*/
		private static Hashtable alertStringsHash = new Hashtable();
		private static Hashtable alertStringsSpecHash = new Hashtable();
		private static Hashtable StringVarsHash = new Hashtable();

		public Localization(String locale, String country)
			{
				localeCode = locale;

				String localeDirName;

				localeDirName = XMLDirName + "Languages" + File.separator;
				localeDirName += localeCode;

        /*
        the Chinese resource files are kept in seperate directories based on language+country code.
        All the other resource files are kept in folder named language code.
        */
        if( locale.equals(Locale.CHINESE.getLanguage()) )
        {
          localeDirName += "-" + country;
          locale += "-" + country;
        }
        
				localeDirName += File.separator;

				alertStringsFileName = localeDirName + "alertStrings.xml";
				alertStringsSpecFileName = localeDirName + "alertStringsSpec.xml";
				StringVarsFileName = localeDirName + "stringVars.xml";

				File alertStringsFile = new File(alertStringsFileName);
				File alertStringsSpecFile = new File(alertStringsSpecFileName);
				File stringVarsFile = new File(StringVarsFileName);

				// If any one of the three files is missing, all three switch to English, so the
				// set is never mixed. An empty code, as from the no-argument constructor, points
				// at the Languages folder itself.
				if( !alertStringsFile.exists() || !alertStringsSpecFile.exists() || !stringVarsFile.exists() )
					{
						localeDirName = XMLDirName + "Languages" + File.separator;
						localeDirName += "en" + File.separator;

						alertStringsFileName = localeDirName + "alertStrings.xml";
						alertStringsSpecFileName = localeDirName + "alertStringsSpec.xml";
						StringVarsFileName = localeDirName + "stringVars.xml";
					}

				// The cache key is the language code, with the country for "zh". An English
				// fallback is also cached under the requested code.
				alertStrings = (XMLProperties) alertStringsHash.get(alertStringsBlockName +
						locale);

				if( alertStrings == null )
					{
						alertStrings = new XMLProperties(alertStringsFileName, alertStringsRootName,
								alertStringsBlockName);
						alertStringsHash.put(alertStringsBlockName + locale, alertStrings);
					}

				alertStringsSpec = (XMLProperties) alertStringsSpecHash.get(
						alertStringsSpecBlockName + locale);

				if( alertStringsSpec == null )
					{
						alertStringsSpec = new XMLProperties(alertStringsSpecFileName,
								alertStringsSpecRootName, alertStringsSpecBlockName);
						alertStringsSpecHash.put(alertStringsSpecBlockName + locale,
								alertStringsSpec);
					}

				StringVars = (XMLProperties) StringVarsHash.get(StringVarsBlockName +
						locale);

				if( StringVars == null )
					{
						StringVars = new XMLProperties(StringVarsFileName, StringVarsRootName,
								StringVarsBlockName);
						StringVarsHash.put(StringVarsBlockName + locale, StringVars);
					}
			}

		public Localization(String locale)
			{
				this(locale, "");
			}

		public Localization()
			{
				this("");
			}

		public Localization(Locale locale)
			{
				this(locale.getLanguage());
			}

		public String getMessage(String messageKey)
			{
				return alertStringsSpec.getProperty(messageKey);
			}

		public String getLanguage()
			{
				return localeCode;
			}

	public String getLocalizedStringWithoutUnicodeConversion(String messageKey,
			String[] args)
		{
			String out = "", msg = "", var = "";
			int i = 0, state = 0;

			msg = getMessage(messageKey);

			//Null arguments become empty; $-prefixed arguments are replaced by
			//their string variable value, or empty when none exists.
			for( i = 0; i < args.length; i++ )
				{
					// args is modified in place, so callers see the substituted values afterwards.
					if( args[i] == null )
						args[i] = "";

					if( args[i].startsWith("$") )
						{
							var = "";

							if( args[i].length() > 1 )
								var = args[i].substring(1);

							String msgTest = StringVars.getProperty(var);

							if( msgTest == null )
								args[i] = "";
							else
								args[i] = msgTest;
						}
				}

			var = "";

			// State machine: 0 copies text, 1 reads a $ variable name, and 2 reads a % argument
			// number. A name or number ends at whitespace, which is copied after the substitution,
			// and a doubled $$ or %% emits one literal sign. For example, "Disk %1 failed $$ "
			// with args {"3"} yields "Disk 3 failed $ ".
			for( i = 0; i < msg.length(); i++ )
				{
					char ch = msg.charAt(i);

					switch( state )
						{
						case 0:
							if( ch == '$' )
								state = 1;
							else if( ch == '%' )
								state = 2;
							else
								out += ch;

							break;

						case 1:
							if( ch == '$' )
								{
									out += ch;
									state = 0;
								}
							else if( Character.isWhitespace(ch) )
								{
									// MESSAGE_TEXT inserts the alert text for the current message
									// key, and other names come from the string variables. A name
									// with no variable keeps its whitespace and goes on reading,
									// so a match may span several words; text that never matches
									// is dropped.
									if( var.equals(messageText) )
										{
											if( alertStrings.getProperty(messageKey) != null )
												out += alertStrings.getProperty(messageKey) + ch;

											state = 0;
											var = "";
										}
									else if( StringVars.getProperty(var) != null )
										{
											out += StringVars.getProperty(var) + ch;
											state = 0;
											var = "";
										}
									else
										var += ch;
								}
							else
								var += ch;

							break;

						case 2:
							if( ch == '%' )
								{
									out += ch;
									state = 0;
								}
							else if( Character.isWhitespace(ch) )
								{
									try
										{
											// Arguments are 1-based, so %2 inserts args[1]. A
											// number above args.length inserts nothing, and a
											// non-numeric one is printed as an error; the
											// whitespace is still copied in both cases.
											int num = Integer.parseInt(var);

											if( num <= args.length )
												out += args[num - 1];
										}
									catch( NumberFormatException e )
										{
											e.printStackTrace();
										}

									out += ch;
									var = "";
									state = 0;
								}
							else
								var += ch;

							break;
						}
				}

			// A name or number still open at the end of the template is resolved the same way,
			// with no trailing whitespace to copy.
			if( (state == 1) && (var.length() > 0) )
				{
					if( var.equals(messageText) )
						{
							if( alertStrings.getProperty(messageKey) != null )
								out += alertStrings.getProperty(messageKey);
						}
					else if( StringVars.getProperty(var) != null )
						{
							out += StringVars.getProperty(var);
						}
				}
			else if( (state == 2) && (var.length() > 0) )
				{
					try
						{
							int num = Integer.parseInt(var);

							if( num <= args.length )
								out += args[num - 1];
						}
					catch( NumberFormatException e )
						{
							e.printStackTrace();
						}
				}

			return out;
		}

	public String getLocalizedString(String messageKey, String[] args)
		{
			return stringToUnicode(getLocalizedStringWithoutUnicodeConversion(
					messageKey, args));
		}

	public String stringToUnicode(String input)
		{
			String out = "";

			for( int i = 0; i < input.length(); i++ )
				{
					char ch = input.charAt(i);
					// Every character, ASCII included, becomes an &#...; reference carrying the
					// value from unsignedCharToInt, so the output is several times longer than the
					// input.
					out += "&#" + NetworkToJavaConverter.unsignedCharToInt(ch) + ";";
				}

			return out;
		}
	}
