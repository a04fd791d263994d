/*
 * Checks how database ids are built from column paths, how Hibernate dialect class names map to
 * metadata dialects, and how message patterns handle apostrophes and missing keys.
 */
package org.talend.transform.runtime.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.talend.transform.runtime.common.RuntimeSupportDatabase.MetadataDialect;

public class RuntimeSupportDatabaseTest {

    @Test
    public void databaseIdIsQualifiedWithTheProject() {
        // A path under Databases/ supplies its own project, proj, and the project argument is
        // ignored. Otherwise P prefixes the text before the first dot, with the space escaped as
        // %20.
        assertEquals("proj_db", RuntimeSupportDatabase.getDatabaseId("Databases/proj/db.table.col", "other"));
        assertEquals("P_my%20db", RuntimeSupportDatabase.getDatabaseId("my db.col", "P"));
    }

    @Test
    public void hibernateDialectsMapInOrder() {
        // MySQL8Dialect must map to MYSQL8, not MYSQL, so the more specific name is matched first.
        // A bare class name without a package also matches.
        assertEquals(MetadataDialect.MYSQL8, RuntimeSupportDatabase.fromHibernateDialect("org.hibernate.dialect.MySQL8Dialect"));
        assertEquals(MetadataDialect.MYSQL, RuntimeSupportDatabase.fromHibernateDialect("org.hibernate.dialect.MySQL5Dialect"));
        assertEquals(MetadataDialect.POSTGRESQL, RuntimeSupportDatabase.fromHibernateDialect("PostgreSQL95Dialect"));
    }

    @Test
    public void unknownDialectIsRejectedWithItsName() {
        try {
            RuntimeSupportDatabase.fromHibernateDialect("SybaseDialect");
            throw new AssertionError("accepted");
        } catch (IllegalArgumentException e) {
            // The rejection names the dialect and is not the !!! text given for a missing message
            // key.
            assertEquals(true, e.getMessage().contains("SybaseDialect") && !e.getMessage().startsWith("!!!"));
        }
    }

    @Test
    public void messagesDoubleLoneQuotesOnly() {
        // A lone apostrophe is doubled before formatting so it prints as one, and an already
        // doubled one is left alone. A null bundle gives the key wrapped in !!!.
        assertEquals("can't x", MessagesCore.getString("can't {0}", "x"));
        assertEquals("it's x", MessagesCore.getString("it''s {0}", "x"));
        assertEquals("!!!nokey!!!", MessagesCore.getString("nokey", (java.util.ResourceBundle) null));
    }
}
