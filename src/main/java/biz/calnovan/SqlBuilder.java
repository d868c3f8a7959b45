/*
 * Fluent builder for a CREATE TABLE statement: each column call adds a name, type modifiers follow
 * it, and build closes the parenthesis.
 */
package biz.calnovan;

public class SqlBuilder {

    public abstract static class ColumnBuilder{

        protected StringBuilder sql;
        protected int columnCount;

        /**
         * A comma goes before every column but the first, tracked by columnCount.
         */
        protected void appendSeparator(){
            if (columnCount > 0) {
                sql.append(", ");
            }
            columnCount++;
        }

        public ColumnBuilder column(String name)
        {
            appendSeparator();
            sql.append(name);
            return this;
        }

        public abstract String build();
        /**
         * Text columns default to VARCHAR(200).
         */
        public ColumnBuilder textType() { return varchar(200); }
        public ColumnBuilder integerType() { sql.append(" INTEGER "); return this; }
        public ColumnBuilder varchar(int length) { sql.append(" VARCHAR(").append(length).append(") "); return this; }
        public ColumnBuilder primaryKeyAutoIncrement() { sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT "); return this; }
        public ColumnBuilder unique() { sql.append(" UNIQUE "); return this; }
        public ColumnBuilder notNull() { sql.append(" NOT NULL "); return this; }
    }

    public static class CreateTableBuilder extends ColumnBuilder{

        public CreateTableBuilder(String tableName) {
            sql = new StringBuilder("CREATE TABLE ")
                    .append(tableName).append(" ( ");
        }

        /**
         * Example: new
         * CreateTableBuilder("t").column("id").primaryKeyAutoIncrement().column("name").textType().build()
         * yields CREATE TABLE t ( id INTEGER PRIMARY KEY AUTOINCREMENT , name VARCHAR(200) );
         */
        public String build()
        {
            sql.append(");");
            return sql.toString();
        }

    }
}
