package org.talend.transform.runtime.common;

import java.util.StringTokenizer;

/**
 * Common services for RT Database support
 */
public class RuntimeSupportDatabase {

    /**
     * Separator used to separate various path elements in the database ID
     */
    public static final String DATABASE_ID_SEPARATOR = "_"; //$NON-NLS-1$

    /**
     * Folder holding the database definitions
     */
    public static final String DATABASES_FOLDER = "Databases"; //$NON-NLS-1$
    
    /**
     * Supported metadata dialects
     */
    public enum MetadataDialect {
        DB2,
        H2,
        HSQLDB,
        MSSQL,
        MYSQL,
        MYSQL8,
        ORACLE,
        POSTGRESQL;
    }

    public static MetadataDialect fromHibernateDialect(String hDialect) {
        // These are substring checks run in order, and the first match wins. "MySQL8" must be
        // tested before "MySQL", since every MySQL8 name also contains "MySQL". A null argument
        // throws NullPointerException, and no match throws IllegalArgumentException.
        if (hDialect.contains("DB2")) {
            return MetadataDialect.DB2;
        }
        if (hDialect.contains("H2")) {
            return MetadataDialect.H2;
        }
        if (hDialect.contains("HSQL")) {
            return MetadataDialect.HSQLDB;
        }
        if (hDialect.contains("SQLServer")) {
            return MetadataDialect.MSSQL;
        }
        if (hDialect.contains("MySQL8")) {
            return MetadataDialect.MYSQL8;
        }
        if (hDialect.contains("MySQL")) {
            return MetadataDialect.MYSQL;
        }
        if (hDialect.contains("Oracle")) {
            return MetadataDialect.ORACLE;
        }
        if (hDialect.contains("Postgre")) {
            return MetadataDialect.POSTGRESQL;
        }
        throw new IllegalArgumentException(Messages.getMessage("RuntimeSupportDatabase_UnrecognizedHibernateDialect", hDialect)); //$NON-NLS-1$
    }
    
    /**
     * Returns a database id for the output column with name <code>outputColumn</code>
     * @param outputColumn
     *            the name/fully qualified name of the output column
     * @param projectName
     *            The name of the project currently selected by user
     * @return
     *      the database id where this column is located
     */
    public static String getDatabaseId(String outputColumn, String projectName) {

    	StringBuilder sb = new StringBuilder();
    	// Delimiters are returned as tokens so that "/" can be skipped and the first "." detected.
    	StringTokenizer st =
    			new StringTokenizer(outputColumn, //String to parse
    					"/.", //chars to use as a delimiter
    					true);  //return tokens
    	while (st.hasMoreTokens()) {
    		String t = st.nextToken();
    		// Example: "Databases/proj/db.table.col" gives the tokens Databases, /, proj, /, db,
    		// then stops at "." and builds "proj_db".
    		if (".".equals(t)) { //NOI18N
    			break; //up to the column name
    		}
    		if ("/".equals(t) || DATABASES_FOLDER.equals(t)) {
    			//ignore separators and the databases folder
    		} else {
    			if (sb.length() > 0) {
    				sb.append(DATABASE_ID_SEPARATOR);
    			}
    			sb.append(t);
    		}
    	}

    	// An ID without "_" gets the project as prefix, e.g. "mydb.col" with project "P" becomes
    	// "P_mydb". A single segment that already contains "_" is not prefixed, and a null project
    	// gives "null_".
    	String s = sb.toString();
    	//qualify the ID with the project name when it is not qualified yet
    	s =
                (s.contains(DATABASE_ID_SEPARATOR) ? s
                        //prefix with project name 
                        : new StringBuilder(String.valueOf(projectName)).append(DATABASE_ID_SEPARATOR).append(s).toString());

    	// Spaces are encoded, e.g. "P_my db" becomes "P_my%20db".
    	return s.replace(" ", "%20");
    }

    public static String getDatabasesPropertiesFolder(String projectResourcePath) {
    	// A null path gives "null/Databases" through String.valueOf.
    	return new StringBuilder(String.valueOf(projectResourcePath))
    	.append('/')
    	.append(DATABASES_FOLDER)
    	.toString();
    }
}
