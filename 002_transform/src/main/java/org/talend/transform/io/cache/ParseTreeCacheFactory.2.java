package org.talend.transform.io.cache;

import java.util.HashSet;
import java.util.Set;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.talend.transform.avro.AvroLocationBuilder;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.expression.language.interpreter.ExprParseTree;
import org.talend.transform.expression.language.interpreter.ExprParseTreeFactory;
import org.talend.transform.schema.SchemaExpressionConstants.ExpressionProperty;

/**
 * Walks an Avro schema and parses every cacheable expression property into a cache keyed by Avro
 * location and property key.
 */
public class ParseTreeCacheFactory {

	private ExprParseTreeFactory	_factory;
	private AvroLocationBuilder		_avroLocBuilder;
	private Set<String>				_visitedRecord;

	public ParseTreeCacheFactory() {

		_factory = new ExprParseTreeFactory();
		_avroLocBuilder = new AvroLocationBuilder();
		// Record full names already walked; they stop recursion on self-referencing schemas.
		_visitedRecord = new HashSet<>();
	}

	public ParseTreeCache createCache(Schema schema) {

		ParseTreeCache cache = new ParseTreeCache();
		// Both the visited set and location builder are reused, so they are reset on every call;
		// without this a second schema would skip records seen before.
		_visitedRecord.clear();
		_avroLocBuilder.clear();

		startRoot(schema);
		parseSchema(schema, cache);
		endRoot();

		return cache;
	}

	private void startRoot(Schema schema) {

		Schema rootSchema = AvroSchemaUtils.isTypeWrapper(schema) ? AvroSchemaUtils.unwrapSchema(schema) : schema;
		_avroLocBuilder.startRoot(rootSchema.getName());
	}

	private void endRoot() {
		_avroLocBuilder.endRoot();
	}

	private void parseSchema(Schema schema, ParseTreeCache cache) {

		if (AvroSchemaUtils.isTypeWrapper(schema)) {

			// The wrapper itself may carry expressions, registered at the same location as the
			// wrapped schema.
			buildParseTreeIfNeeded(schema, cache);
			parseSchema(AvroSchemaUtils.unwrapSchema(schema), cache);
			return;
		}
		
		buildParseTreeIfNeeded(schema, cache);

		switch (schema.getType()) {
			case RECORD: {
				
				String recordFullname = schema.getFullName();
				// A record met a second time is not walked again, so its fields register only
				// under the first location reached.
				if (_visitedRecord.contains(recordFullname)) {
					// break recursion
					break;
				}
				_visitedRecord.add(recordFullname);

				parseRecord(schema, cache);
				break;
			}
			case ARRAY: {
				parseArray(schema, cache);
				break;
			}
			case MAP: {
				parseMap(schema, cache);
				break;
			}
			case UNION: {
				parseUnion(schema, cache);
				break;
			}
			default:
				break;
		}
	}

	private void parseRecord(Schema schema, ParseTreeCache cache) {

		for (Field field : schema.getFields()) {

			_avroLocBuilder.startField(field.name());
			parseSchema(field.schema(), cache);
			_avroLocBuilder.endField();
		}
	}

	private void parseArray(Schema schema, ParseTreeCache cache) {
		parseSchema(schema.getElementType(), cache);
	}

	private void parseMap(Schema schema, ParseTreeCache cache) {
		parseSchema(schema.getValueType(), cache);
	}

	private void parseUnion(Schema schema, ParseTreeCache cache) {

		// A one-branch union and an optional union (one type plus null) add no alternative step to
		// the location; only other unions number their branches from 0.
		if (schema.getTypes().size() == 1) {

			parseSchema(schema.getTypes().get(0), cache);

		} else if (AvroSchemaUtils.isOptional(schema)) {

			parseSchema(AvroSchemaUtils.getOptionalSchema(schema), cache);

		} else {

			int altIndex = 0;
			for (Schema altschema : schema.getTypes()) {
				_avroLocBuilder.startAlternative(altIndex);
				parseSchema(altschema, cache);
				_avroLocBuilder.endAlternative();
				altIndex++;
			}
		}
	}

	private void buildParseTreeIfNeeded(Schema schema, ParseTreeCache cache) {

		for (ExpressionProperty exprKey : ExpressionProperty.getCacheableExpressionProperties()) {

			if (AvroSchemaUtils.hasExpressionProperty(schema, exprKey)) {

				String expression = AvroSchemaUtils.getExpressionProperty(schema, exprKey);
				ExprParseTree exprParseTree = _factory.createParseTree(expression);
				// The location comes from the builder's current state, so this must run inside the
				// matching start/end calls.
				cache.registerExprParseTree(getCurrentAvroLocation(), exprKey.getExprPropKey(), exprParseTree);
			}
		}
	}

	private String getCurrentAvroLocation() {
		return _avroLocBuilder.get();
	}
}
