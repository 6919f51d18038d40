/*
 * Walks every persistent entity type and each of its database-backed properties, and looks up the
 * column metadata for each one. It collects the properties whose column is VARCHAR with a declared
 * length above 1333, and the test fails with that list unless it is empty. Products PH and TH skip
 * the whole check, and on PX the single TestADT.vc_2000_ column is exempt.
 */
package com.elnovio.commons.system.database;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.api.system.server.Runlevel;
import gw.datatype.GWJdbcType;
import gw.datatype.IDataType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.testharness.ProductType;
import gw.testharness.ProductUnderTest;
import gw.testharness.RunLevel;
import gw.testharness.ServerTest;
import gw.testharness.TestBase;

import java.util.ArrayList;

@RunLevel(Runlevel.NODAEMONS)
@ProductUnderTest(ProductType.ALL)
@ServerTest
public class SafeColumnLengthTest extends TestBase {

  public SafeColumnLengthTest( String name ) {
    super( name );
  }

  /**
   * Verify that no persistent VARCHAR column has a length longer than 1333 characters.
   */
  public void testNoVarcharColumnExceedsSafeMaxLength() {
    ProductType productType =  getTestEnvironment().getProductType();
    
    // For PH or TH the method returns without scanning or asserting, so the test passes trivially.
    if( !shouldIgnoreProduct( productType ) ) {
      ArrayList<IEntityPropertyInfo> badProperties = new ArrayList<IEntityPropertyInfo>();

      for( IEntityType entity : MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes() ) {
        // Only persistent entity types are inspected; any other type is skipped with all its
        // properties.
        if( InternalMethods.asIEntityTypeInternal( entity ).isPersistent() ) {
          for( IEntityPropertyInfo property : EntityUtil.getAllDatabaseProperties( entity ) ) {

            DBColumnMetadata columnMetadata = TableMetadata.getColumnMetadata( property );

            if( shouldIgnoreColumn( productType, columnMetadata ) ) {
              continue;
            }

            IDataType dataType = columnMetadata.getDataType();
            GWJdbcType jdbcType = dataType.asPersistentDataType().getJdbcType();
            // Only VARCHAR columns count: a length of exactly 1333 passes and 1334 is reported.
            // Other JDBC types are not checked, whatever their length.
            if( jdbcType == GWJdbcType.VARCHAR && dataType.asPersistentDataType().getLength() > 1333 ) {
              badProperties.add( property );
            }
          }
        }
      }
      // The message lists every offending property, so a single run reports all violations at
      // once.
      assertTrue( "The following columns are VARCHARs with unsafe lengths: " + badProperties, badProperties.isEmpty() );
    }
  }
  
  private boolean shouldIgnoreProduct(ProductType productType) {
    return ProductType.PH.equals(productType) || ProductType.TH.equals(productType);
  }
  
  private boolean shouldIgnoreColumn(ProductType productType, DBColumnMetadata dbColumnMetadata) {
    // PX TestADT.vc_2000_ is exempt from the length check.
    if (ProductType.PX.equals(productType) && dbColumnMetadata.getTable().getEntityName().equals("TestADT") && dbColumnMetadata.getColumnName().equals("vc_2000_")) {
       return true;
    }
     
    return false;    
  }

}
