package com.elnovio.testharness.datagen;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.ITypekeyPropInfoInternal;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.Person;

import gw.datatype.DataTypes;
import gw.pl.persistence.core.Bean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

/**
 * TestEntityPopulator fills each column of a new entity with a value of the column's data type, taken from the active
 * DataGenContext: phone columns from the patterned selector that AbstractDataGen registers for the phone data type,
 * the other columns from the default selector.
 */
public class TestEntityPopulatorTest {
  @Test
  public void fillsEveryColumnOfANewPersonByItsDataType() {
    DataGenContext context = new DataGenContext();
    AbstractDataGen.addPhoneDataTypeSelector(context);
    context.noMoreSelectors();
    final List<Bean> created = new ArrayList<Bean>();
    DataGenContext.runWith(context, () -> created.add(new TestEntityPopulator().newBeanInstance(new EntityBundleImpl(), Person.TYPE.get())));
    Person person = (Person) created.get(0);

    int columns = 0;
    for (Iterator<IEntityPropInfoInternal> it = InternalMethods.asIEntityTypeInternal(Person.TYPE.get()).getDMFileProperties(); it.hasNext(); ) {
      IEntityPropInfoInternal property = it.next();
      Object value = person.getFieldValue(property);
      if (property.isEditableOrRetireableField()) {
        continue;
      }
      if (property.isLink() || property.isArray()) {
        assertTrue(property.getName(), value == null || ((Object[]) value).length == 0);
        continue;
      }
      columns++;
      assertNotNull(property.getName(), value);
      if (property.isTypekey()) {
        assertTrue(property.getName(), ((ITypekeyPropInfoInternal) property).getTypeList().getTypeKeys().contains(value));
      } else if (value instanceof String) {
        assertTrue(property.getName() + ": " + value,
            ((String) value).length() <= DataTypes.get(property).asConstrainedDataType().getLength(person, property));
      }
    }
    assertTrue(columns > 30);
    assertTrue(person.getWorkPhone(), person.getWorkPhone().matches("6\\d\\d-\\d\\d\\d-\\d\\d\\d\\d x\\d\\d\\d\\d"));
    assertTrue(person.getCellPhone(), person.getCellPhone().matches("6\\d\\d-\\d\\d\\d-\\d\\d\\d\\d x\\d\\d\\d\\d"));
    assertTrue(person.getFirstName(), person.getFirstName().matches("[A-Z]+\\d*"));
    assertNull(person.getPrimaryAddress());
  }
}
