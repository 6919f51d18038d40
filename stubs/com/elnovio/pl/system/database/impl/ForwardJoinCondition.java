// Stand-in for the platform's join along a link of the parent table to the child table.
package com.elnovio.pl.system.database.impl;

public interface ForwardJoinCondition extends JoinCondition {
}
