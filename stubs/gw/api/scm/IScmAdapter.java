// Stand-in for the platform's source-control adapter interface (the adapters themselves are the platform's).
package gw.api.scm;

import java.io.File;
import java.util.List;

public interface IScmAdapter {
  enum ScmState {
    NOT_IN_REPOSITORY, CHECKED_IN, EDIT, ADD, BRANCH, DELETE, DELETED_IN_REPOSITORY, DELETED_AND_ADD, DELETED_AND_BRANCH
  }

  boolean fileExistsInScmRepository(File file) throws ScmAdapterException;

  void create(File file) throws ScmAdapterException;

  boolean isCreated(File file) throws ScmAdapterException;

  void edit(File file) throws ScmAdapterException;

  boolean isEdited(File file) throws ScmAdapterException;

  void delete(File file) throws ScmAdapterException;

  boolean isDeleted(File file) throws ScmAdapterException;

  void move(File source, File target) throws ScmAdapterException;

  ScmState getScmState(File file) throws ScmAdapterException;

  boolean canRevert();

  void revert(File[] files) throws ScmAdapterException;

  void submit(String description, File[] files) throws ScmAdapterException;

  List<String> getChangelist() throws ScmAdapterException;
}
